package solridor.writer.task

/**
 * Every task action is defined by the trait.
 */
object TaskWebWriterCode extends TaskWebWriterTrait
