/*
 * The block editor shared by every index_<LANG>.html (and, read-only, by the mission hint pages
 * indexTips_<LANG>.html): the robot's Tudao_* blocks and their Lua, the workspace, and the calls
 * WebBlockActivity makes (loadWorkspace, showBlockCode, startRunCode, getWorkspaceBase64), which
 * answer through window.jsCallJavaInterface. The page sets Blockly.Msg for its language before this
 * script runs; English fills any message it leaves out.
 */
(function () {
  var en = {
    TUDAO_CAT_LOGIC: 'Logic', TUDAO_CAT_LOOPS: 'Loops', TUDAO_CAT_MATH: 'Math',
    TUDAO_CAT_VARIABLES: 'Variables', TUDAO_CAT_MOTION: 'Motion', TUDAO_CAT_SENSORS: 'Sensors',
    TUDAO_CAT_SOUND: 'Sound', TUDAO_CAT_SHOW: 'Show',
    TUDAO_MOTOR_ACTION: 'motor %1 turn %2 speed %3', TUDAO_CLOCKWISE: 'clockwise',
    TUDAO_ANTICLOCKWISE: 'anticlockwise', TUDAO_MOTOR_STOP: 'stop motor %1', TUDAO_ALL: 'all',
    TUDAO_SLEEP: 'wait %1 × 0.1 s', TUDAO_LED: 'light %1 colour %2',
    TUDAO_TRACKING: 'line sensor %1 on the line %2', TUDAO_DISTANCE: 'distance sensor %1 sees something %2',
    TUDAO_YES: 'yes', TUDAO_NO: 'no', TUDAO_ULTRASOUND: 'ultrasound distance', TUDAO_MIC: 'microphone level',
    TUDAO_PLAY_SOUND: 'play sound %1', TUDAO_RECORDING: 'play recording %1', TUDAO_PLAY_MOVIE: 'play video %1',
    TUDAO_BGM_START: 'start background music %1', TUDAO_BGM_END: 'stop background music',
    TUDAO_SAY: 'say %1', TUDAO_GAMUT: 'play note %1', TUDAO_SHOW_TEXT: 'show text %1',
    TUDAO_SHOW_SCORE: 'show score %1 : %2', TUDAO_HELLO: 'Hello'
  };
  for (var k in en) if (!Blockly.Msg[k]) Blockly.Msg[k] = en[k];

  // A field edited through the phone's own dialogs: prompt()'s default text tells the app which
  // one ("✎" recorder, "🎬" video picker, digits number picker, “text” text input).
  class PromptField extends Blockly.FieldTextInput {
    constructor(value, kind) {
      super(value);
      this.kind = kind;
    }
    static fromJson(o) {
      return new PromptField(Blockly.utils.parsing.replaceMessageReferences(o.text), o.kind);
    }
    showEditor_() {
      var answer = prompt(this.getValue(), this.kind == 'number' || this.kind == 'text' ? this.getValue() : this.kind);
      if (answer !== null) this.setValue(answer);
    }
  }
  Blockly.fieldRegistry.register('field_prompt', PromptField);

  function dropdown(name, pairs) {
    return {type: 'field_dropdown', name: name, options: pairs};
  }
  function numbered(label, prefix, n) {
    var list = [];
    for (var i = 1; i <= n; i++) list.push([label + i, prefix + i]);
    return list;
  }
  var swatches = ['#424242', '#e53935', '#43a047', '#fdd835', '#1e88e5', '#d81b60', '#00acc1', '#ffffff'];
  var colours = swatches.map(function (c, i) {
    var svg = '<svg xmlns="http://www.w3.org/2000/svg" width="20" height="20"><rect x="1" y="1" width="18" height="18"'
      + ' rx="4" fill="' + c + '" stroke="#000"/></svg>';
    return [{src: 'data:image/svg+xml,' + encodeURIComponent(svg), width: 20, height: 20, alt: '' + i}, 'COLOR' + i];
  });
  var yesNo = [['%{BKY_TUDAO_YES}', 'YES'], ['%{BKY_TUDAO_NO}', 'NO']];
  var MOTION = 180, SENSORS = 40, SOUND = 290, SHOW = 5;

  // type, colour, message, fields and inputs, output check (undefined: a statement block)
  var defs = [
    ['tudao_motor_action', MOTION, 'TUDAO_MOTOR_ACTION', [dropdown('PORT', numbered('', 'PORT', 3)),
      dropdown('DIR', [['%{BKY_TUDAO_CLOCKWISE}', 'CLOCKWISE'], ['%{BKY_TUDAO_ANTICLOCKWISE}', 'ANTICLOCKWISE']]),
      {type: 'field_prompt', name: 'SPEED', text: '6', kind: 'number'}]],
    ['tudao_motor_stop', MOTION, 'TUDAO_MOTOR_STOP', [dropdown('PORT', [['%{BKY_TUDAO_ALL}', 'ALL']].concat(numbered('', 'PORT', 3)))]],
    ['tudao_sleep', MOTION, 'TUDAO_SLEEP', [{type: 'field_prompt', name: 'TIME', text: '10', kind: 'number'}]],
    ['tudao_led', MOTION, 'TUDAO_LED', [dropdown('LED', [['%{BKY_TUDAO_ALL}', 'ALL']].concat(numbered('', 'LED', 4))),
      dropdown('COLOR', colours)]],
    ['tudao_tracking', SENSORS, 'TUDAO_TRACKING', [dropdown('SENSOR', numbered('', 'SENSOR', 2)), dropdown('STATE', yesNo)], 'Boolean'],
    ['tudao_distance', SENSORS, 'TUDAO_DISTANCE', [dropdown('SENSOR', numbered('', 'SENSOR', 2)), dropdown('STATE', yesNo)], 'Boolean'],
    ['tudao_ultrasound', SENSORS, 'TUDAO_ULTRASOUND', [], 'Number'],
    ['tudao_mic', SENSORS, 'TUDAO_MIC', [], 'Number'],
    ['tudao_play_sound', SOUND, 'TUDAO_PLAY_SOUND', [dropdown('SOUND', [['😄', 'laugh'], ['👏', 'clap'], ['📯', 'horn'], ['🔔', 'bell']])]],
    ['tudao_recording', SOUND, 'TUDAO_RECORDING', [{type: 'field_prompt', name: 'RECORDER', text: '✎', kind: '✎'}]],
    ['tudao_bgm_start', SOUND, 'TUDAO_BGM_START', [dropdown('BGM', numbered('♪', 'bgm', 3))]],
    ['tudao_bgm_end', SOUND, 'TUDAO_BGM_END', []],
    ['tudao_say', SOUND, 'TUDAO_SAY', [{type: 'field_prompt', name: 'TEXT', text: '“%{BKY_TUDAO_HELLO}”', kind: 'text'}]],
    ['tudao_gamut', SOUND, 'TUDAO_GAMUT', [dropdown('NOTE',
      ['Do', 'Re', 'Mi', 'Fa', 'Sol', 'La', 'Si'].map(function (n) { return [n, n.toLowerCase()]; }))]],
    ['tudao_play_movie', SHOW, 'TUDAO_PLAY_MOVIE', [{type: 'field_prompt', name: 'MOVIE', text: '🎬', kind: '🎬'}]],
    ['tudao_show_text', SHOW, 'TUDAO_SHOW_TEXT', [{type: 'field_prompt', name: 'TEXT', text: '“%{BKY_TUDAO_HELLO}”', kind: 'text'}]],
    ['tudao_show_score', SHOW, 'TUDAO_SHOW_SCORE', [{type: 'input_value', name: 'A', check: 'Number'},
      {type: 'input_value', name: 'B', check: 'Number'}]]
  ];
  Blockly.common.defineBlocksWithJsonArray(defs.map(function (d) {
    var json = {type: d[0], colour: d[1], message0: '%{BKY_' + d[2] + '}', args0: d[3], inputsInline: true};
    if (d[4]) json.output = d[4];
    else json.previousStatement = json.nextStatement = null;
    return json;
  }));

  // Lua: one call per statement block, each on its own line; enum arguments stay quoted
  // ('PORT1', 'CLOCKWISE', ...) for convertBlocklyCode, numbers are bare.
  var lua = Blockly.Lua, Order = window.lua.Order;
  var calls = {
    tudao_motor_action: ['Tudao_motorAction', 'PORT', 'DIR', '#SPEED'],
    tudao_motor_stop: ['Tudao_motorStop', 'PORT'],
    tudao_sleep: ['Tudao_sleep', '#TIME'],
    tudao_led: ['Tudao_led', 'LED', 'COLOR'],
    tudao_tracking: ['Tudao_tracking', 'SENSOR', 'STATE'],
    tudao_distance: ['Tudao_distanceSensor', 'SENSOR', 'STATE'],
    tudao_ultrasound: ['Tudao_getUltrasoundValue'],
    tudao_mic: ['Tudao_getMicValue'],
    tudao_play_sound: ['Tudao_playSound', 'SOUND'],
    tudao_recording: ['Tudao_recording', '=recorderFile'],
    tudao_bgm_start: ['Tudao_bgmStart', 'BGM'],
    tudao_bgm_end: ['Tudao_bgmEnd'],
    tudao_say: ['Tudao_say', 'TEXT'],
    tudao_gamut: ['Tudao_gamut', 'NOTE'],
    tudao_play_movie: ['Tudao_playMovie', 'MOVIE'],
    tudao_show_text: ['Tudao_showText', 'TEXT'],
    tudao_show_score: ['Tudao_showScore', '>A', '>B']
  };
  Object.keys(calls).forEach(function (type) {
    var call = calls[type];
    lua.addReservedWords(call[0]);
    lua.forBlock[type] = function (block) {
      var args = call.slice(1).map(function (a) {
        if (a[0] == '#') return block.getFieldValue(a.substring(1));
        if (a[0] == '>') return lua.valueToCode(block, a.substring(1), Order.NONE) || '0';
        return lua.quote_(a[0] == '=' ? a.substring(1) : block.getFieldValue(a));
      });
      var code = call[0] + '(' + args.join(', ') + ')';
      return block.outputConnection ? [code, Order.HIGH] : code + '\n';
    };
  });

  function blocks(types) {
    return types.map(function (t) {
      if (typeof t != 'string') return t;
      return {kind: 'block', type: t};
    });
  }
  function number(n) {
    return {shadow: {type: 'math_number', fields: {NUM: n}}};
  }
  var toolbox = {kind: 'categoryToolbox', contents: [
    {kind: 'category', name: '%{BKY_TUDAO_CAT_MOTION}', colour: MOTION,
      contents: blocks(['tudao_motor_action', 'tudao_motor_stop', 'tudao_sleep', 'tudao_led'])},
    {kind: 'category', name: '%{BKY_TUDAO_CAT_SENSORS}', colour: SENSORS,
      contents: blocks(['tudao_tracking', 'tudao_distance', 'tudao_ultrasound', 'tudao_mic'])},
    {kind: 'category', name: '%{BKY_TUDAO_CAT_SOUND}', colour: SOUND,
      contents: blocks(['tudao_play_sound', 'tudao_recording', 'tudao_bgm_start', 'tudao_bgm_end', 'tudao_say', 'tudao_gamut'])},
    {kind: 'category', name: '%{BKY_TUDAO_CAT_SHOW}', colour: SHOW,
      contents: blocks(['tudao_play_movie', 'tudao_show_text',
        {kind: 'block', type: 'tudao_show_score', inputs: {A: number(0), B: number(0)}}])},
    {kind: 'category', name: '%{BKY_TUDAO_CAT_LOGIC}', colour: 210,
      contents: blocks(['controls_if', 'logic_compare', 'logic_operation', 'logic_negate', 'logic_boolean'])},
    {kind: 'category', name: '%{BKY_TUDAO_CAT_LOOPS}', colour: 120,
      contents: blocks([{kind: 'block', type: 'controls_repeat_ext', inputs: {TIMES: number(10)}},
        'controls_whileUntil', 'controls_flow_statements'])},
    {kind: 'category', name: '%{BKY_TUDAO_CAT_MATH}', colour: 230,
      contents: blocks(['math_number', 'math_arithmetic',
        {kind: 'block', type: 'math_random_int', inputs: {FROM: number(1), TO: number(10)}}])},
    {kind: 'category', name: '%{BKY_TUDAO_CAT_VARIABLES}', colour: 330, custom: 'VARIABLE'}
  ]};

  // A hint page (indexTips_<LANG>.html, body class "hint") shows a mission's reference program
  // read-only, without the toolbox, and answers through window.hintInterface.
  var hint = document.body.classList.contains('hint');
  var workspace = Blockly.inject('blocklyDiv', {
    toolbox: hint ? undefined : toolbox, readOnly: hint, media: 'blockly/media/', trashcan: !hint,
    zoom: {controls: true, startScale: 0.9}, move: {scrollbars: true, drag: true, wheel: true}
  });

  function code() {
    return lua.workspaceToCode(workspace);
  }
  // Java passes the workspace XML as Base64 of its UTF-8 bytes (an empty text clears the
  // workspace) and reads it back the same way.
  window.loadWorkspace = function (base64) {
    workspace.clear();
    if (base64) {
      var bytes = Uint8Array.from(atob(base64), function (c) { return c.charCodeAt(0); });
      Blockly.Xml.domToWorkspace(Blockly.utils.xml.textToDom(new TextDecoder().decode(bytes)), workspace);
    }
  };
  window.getWorkspaceBase64 = function () {
    var bytes = new TextEncoder().encode(Blockly.Xml.domToText(Blockly.Xml.workspaceToDom(workspace)));
    var text = '';
    for (var i = 0; i < bytes.length; i++) text += String.fromCharCode(bytes[i]);
    jsCallJavaInterface.onSaveCode(btoa(text));
  };
  window.showBlockCode = function () {
    jsCallJavaInterface.onGenerationCode(code());
  };
  window.startRunCode = function () {
    jsCallJavaInterface.onRunCode(code());
  };
  document.getElementById('back').onclick = function () {
    if (hint) hintInterface.onHintBack();
    else jsCallJavaInterface.onBack();
  };
})();
