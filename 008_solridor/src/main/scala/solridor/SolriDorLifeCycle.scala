/*
 * Concrete lifecycle that SolriDorTrait fetches through Smile.grab; inherits every hook unchanged.
 */
package solridor

class SolriDorLifeCycle extends SolriDorLifeCycleTrait {

}
