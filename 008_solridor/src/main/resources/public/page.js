// The page's host script: a Vuex store of 007's state and mutations, the router with the named routes the
// actions push (window.router), and one button per action, its arguments taken from the page's inputs.
Vue.use(Vuex);
Vue.use(VueRouter);
var store = new Vuex.Store({ state: StateInit.init(), mutations: new Mutations() });
var router = window.router = new VueRouter({ routes: [{ path: '/', name: 'home' },
  { path: '/flow/:flowId', name: 'flowSummary' }, { path: '/search', name: 'flowSearch' }] });

// each action's arguments after the store, by input name
var calls = {
  FlowActions: { loadFlowNameList: [], loadFlowSummary: ['flowId'], loadAllFlowStateCount: [], searchFlow: ['flowQuery'],
    cancel: ['flowId', 'text'], rescue: ['flowId', 'json'], forceComplete: ['flowId', 'text'],
    createFlow: ['fqFlowName', 'netName', 'priorityInt', 'json', 'router'], recreateFlow: ['flowId'],
    getInitDocumentSchema: ['fqFlowName'], canCreateDocument: ['fqFlowName', 'json'], recheck: ['flowId'],
    fireConnectorIfPossible: ['flowId', 'connectorName'], cancelIfPossible: ['flowId'], changePriority: ['flowId', 'priority'],
    getDocumentSchema: ['fqFlowName'], exitCheckWithOutput: ['flowId', 'json'], rescueWithExitCheck: ['flowId', 'json'] },
  TaskActions: { loadTaskNameList: ['fqFlowName'], searchTask: ['taskQuery'], loadWorkableTaskSummary: ['taskId'],
    loadMiTaskSummary: ['taskId'], loadFlowTaskSummary: ['taskId'], cancel: ['taskId', 'taskType', 'text'],
    rescue: ['taskId', 'taskType', 'json'], forceComplete: ['taskId', 'taskType', 'text'], complete: ['taskId', 'taskType'],
    suspend: ['taskId', 'taskType', 'text'], resume: ['taskId', 'taskType'], retry: ['taskId', 'taskType'],
    start: ['taskId', 'taskType'], save: ['taskId', 'taskType', 'json'], saveAndComplete: ['taskId', 'taskType', 'json'],
    getTaskOutputSchema: ['taskName', 'fqFlowName'], exitCheckWithOutput: ['taskId', 'taskType', 'json'],
    saveCompleteWithExitCheck: ['taskId', 'taskType', 'json'], rescueWithExitCheck: ['taskId', 'taskType', 'json'],
    proceed: ['taskId', 'taskType'], recheck: ['taskId', 'taskType'], changePriority: ['taskId', 'priority', 'taskType'],
    addComment: ['taskId', 'text', 'userName', 'taskType'], completeIfPossible: ['taskId', 'taskType'],
    cancelIfPossible: ['taskId', 'taskType'] }
};

function argument(input, k) {
  if (k === 'router') return router;
  if (k === 'priorityInt') return parseInt(input.priority, 10);
  if (k === 'flowQuery') {
    var q = new FlowSearchQueryForm();
    q.flowNameList = input.fqFlowName ? [input.fqFlowName] : [];
    q.includeCompleted = true;
    return q;
  }
  if (k === 'taskQuery') {
    var t = new TaskSearchQueryForm();
    if (input.flowId) t.flowId = input.flowId;
    t.includeCompleted = true;
    return t;
  }
  return input[k];
}

if (typeof document !== 'undefined') new Vue({
  el: '#app', store: store, router: router,
  data: { calls: calls, input: { fqFlowName: '', netName: 'Default', priority: '1', json: '{}', flowId: '', taskId: '',
    taskType: 'WORKER', taskName: '', text: '', userName: 'admin', connectorName: '' } },
  computed: { state: function () { return this.$store.state; } },
  watch: { $route: function (r) { if (r.params.flowId) this.input.flowId = r.params.flowId; } },
  methods: {
    call: function (group, name) {
      var input = this.input;
      window[group][name].apply(null, [store].concat(calls[group][name].map(function (k) { return argument(input, k); })));
    },
    pickTask: function (t) {
      this.input.taskId = t.taskId; this.input.taskType = t.taskType; this.input.taskName = t.taskName;
      this.call('TaskActions', { MI: 'loadMiTaskSummary', FLOW: 'loadFlowTaskSummary' }[t.taskType] || 'loadWorkableTaskSummary');
    },
    pickFlow: function (flowId) { this.input.flowId = flowId; FlowActions.loadFlowSummary(store, flowId); }
  },
  created: function () {
    FlowActions.loadFlowNameList(store);
    if (this.$route.params.flowId) this.pickFlow(this.$route.params.flowId);
  }
});
