/*
 * Runs a block-programming page in a Tencent X5 WebView and connects it to the robot, local
 * storage and media. The page calls native code through JsInterface and through prompt() calls,
 * which onJsPrompt answers with native dialogs and pickers. Native code calls page functions with
 * javascript: URLs built by buildJsCall. Running hands generated code to TudaoBlocklyLuaHandler,
 * whose jsInterface callbacks play audio, record, sleep and draw overlays. Saving and sharing both
 * fetch Base64 workspace XML that onSaveCode decodes, and the monitor lock parks threads during
 * sleeps and permission requests.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.BlockProgramBean;
import com.robot.td.minirobot.presenter.WebBlockPresenter;
import com.robot.td.minirobot.presenter.callback.TudaoBlocklyLuaHandler;
import com.robot.td.minirobot.presenter.callback.TudaoJsInterace;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.ui.activity.qrcode.CHQRCodeScanActivity;
import com.robot.td.minirobot.ui.view.NumberPicker;
import com.robot.td.minirobot.ui.view.WaveView;
import com.robot.td.minirobot.utils.BluetoothConnectDialogUtils;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LangUtils;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.NetUtils;
import com.robot.td.minirobot.utils.PermissionUtils;
import com.robot.td.minirobot.utils.ProgroamUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.share.CHCodeShareClientUtil;
import com.robot.td.minirobot.utils.share.CHCodeShareServerUtil;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The activity fills the same handler roles as the page and the Lua runtime. It also shares one
 * pendingPromptResult between every prompt that waits on a native answer.
 */
public class WebBlockActivity extends BaseActivity {
    /**
     * The value 111 keeps QR scan results apart from the icon picker (request 0) and the video
     * picker (request 2) in onActivityResult.
     */
    public static int qrScanRequestCode = 111;
    private AlertDialog inputDialog;
    private EditText inputEditText;
    /**
     * Holds the purpose of the most recent showInputDialog call. The one reused confirm listener
     * reads it, so a click acts on the latest type set.
     */
    private int dialogType;
    private String programName;
    /**
     * When true, the program came from ProgroamUtils defaults, and the save button refuses to
     * store it.
     */
    private boolean isDefaultProgram;
    private WebBlockPresenter presenter;

    @Override
    protected void initView() {
        // ButterKnife.bind has to run before initWebView and the presenter, because both read the
        // bound view fields.
        setContentView(R.layout.activity_web_block);
        ButterKnife.bind(this);
        initWebView();
        presenter = new WebBlockPresenter(this, mTvReciver, showSensorText);
        // pageIds is not declared in this class, so its use comes from the base activity.
        pageIds.add(R.drawable.blockly_cn_1);
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be enabled for the javascript: URLs from buildJsCall and for the
        // registered bridge objects to work.
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String msg, String dmsg, JsPromptResult result) {
                // dmsg is the default text the page passes to prompt(). Its form picks the branch:
                // a pencil marker opens the recorder, the video marker opens a picker, digits open
                // the number picker, curly-quoted text edits content, and anything else edits a
                // variable name. Every branch returns true, so the WebView shows no prompt box of
                // its own.
                LogUtils.warn("url:" + url + "\t---msg:" + msg + "---dmsg:" + dmsg);

                if (dmsg != null && dmsg.equals("✎")) { //点击录音块
                    // This prompt is cancelled at once, so the page gets no value back; the
                    // recording itself is handled by the native dialog.
                    result.cancel();
                    DialogUtils.showCustomDialog(WebBlockActivity.this, new DialogUtils.CallBack() {
                        @Override
                        public void initView(final Dialog dialog, ViewGroup layout) {
                            View contentView = LayoutInflater.from(WebBlockActivity.this).inflate(R.layout.ch_dialog_recorder, layout);
                            contentView.findViewById(R.id.iv_recorder_cancle).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Stopping the recorder runs on workHandler, the same thread
                                    // that starts it, with both calls guarded by
                                    // MediaRecorder.class.
                                    workHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopRecording();
                                        }
                                    });
                                    stopPlayback();
                                    recorderWave.stop();
                                    // The recorder views are nulled after the dialog closes, so
                                    // that later calls to setRecorderButtons, such as from
                                    // onCompletion, skip them.
                                    recorderWave = null;
                                    recorderStartView = null;
                                    recorderStopView = null;
                                    recorderPlayView = null;
                                    dialog.dismiss();
                                }
                            });
                            recorderWave = (WaveView) contentView.findViewById(R.id.sal_recorder);
                            recorderWave.start();
                            recorderStartView = (ImageView) contentView.findViewById(R.id.iv_recorder_start);
                            recorderStartView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The argument order is start, play, stop. Here only stop is
                                    // left enabled while a recording runs.
                                    setRecorderButtons(false, false, true);
                                    workHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // recordWithPermissionCheck may block on lock until a
                                            // permission answer arrives, so it runs on the worker
                                            // thread instead of the UI thread. true turns on the
                                            // wave display.
                                            recordWithPermissionCheck(recordFileName, true);
                                        }
                                    });
                                }
                            });
                            recorderStopView = (ImageView) contentView.findViewById(R.id.iv_recorder_stop);
                            recorderStopView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // After stopping, start and play are enabled again, and stop
                                    // is disabled.
                                    setRecorderButtons(true, true, false);
                                    workHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopRecording();
                                        }
                                    });
                                    stopPlayback();
                                }
                            });
                            // A fresh dialog enables only start and play, because nothing is
                            // recording yet.
                            recorderStopView.setEnabled(false);
                            recorderPlayView = (ImageView) contentView.findViewById(R.id.iv_recorder_play);
                            recorderPlayView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // While playback runs only stop is enabled. onCompletion later
                                    // enables start and play again.
                                    setRecorderButtons(false, false, true);
                                    playRecording(recordFileName);
                                }
                            });
                            // The dialog can't be dismissed by back or an outside touch, so the
                            // cancel button's cleanup always runs.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    });
                    return true;
                }else if (dmsg != null && dmsg.equals("\uD83C\uDFAC")){ //点击视频块
                    // The held result is answered later in onActivityResult, under request code 2,
                    // with the chosen video's title or a cancel.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                    pendingPromptResult = result;
                    return true;
                }
                else if(dmsg!= null && dmsg.length() > 0 && dmsg.matches("[\\d]*")){
                    mNumberPicker.setValue(Integer.valueOf(dmsg));
                    Utils.setVisibility(View.VISIBLE, mNumberPickerLayout, mMaskLayout);
                    // The result stays held until bv_np_confirm confirms the picked number. A
                    // later prompt replaces it before then.
                    pendingPromptResult = result;
                    return true;
                }else if(dmsg!=null && dmsg.startsWith("“") && dmsg.endsWith("”")) { // 点击语音块
                    // The quote marks are stripped before editing, so "“hi”" shows hi in the box.
                    // The confirm button wraps the text in them again.
                    String substring = dmsg.substring("“".length(), dmsg.length() - "”".length());
                    showInputDialog(DIALOG_INPUT_CONTENT,substring);//弹窗输入文本
                    pendingPromptResult =  result;
                } else { //点击变量
                    // A null default is shown as an empty box rather than the text "null".
                    showInputDialog(DIALOG_INPUT_VARIABLE,dmsg==null?"":dmsg);
                    pendingPromptResult = result;
                }
                return true;
            }
        });
        // Waiting for onPageFinished makes sure the page's loadWorkspace function exists before
        // loadIntentProgram calls it.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                loadIntentProgram();
            }
        });
        // The page reaches this JsInterface under the name jsCallJavaInterface. The hint page gets
        // its own instance under a different name.
        mWebView.addJavascriptInterface(new JsInterface(), "jsCallJavaInterface");
        // Language codes 2 to 12 each pick a localized index page. Any other value, including 1,
        // falls back to the simplified Chinese page.
        switch (LangUtils.getLanguage()) {
            case 2: //繁体
                mWebView.loadUrl("file:///android_asset/resources/tudao/index_TW.html");
                break;
            case 3: //英语
                mWebView.loadUrl("file:///android_asset/resources/tudao/index_US.html");
                break;
            case 4: //西班牙语
                mWebView.loadUrl("file:///android_asset/resources/tudao/index_Spanish.html");
                break;
            case 5: //法语
                mWebView.loadUrl("file:///android_asset/resources/tudao/index_French.html");
                break;
            case 6://葡萄牙
                mWebView.loadUrl("file:///android_asset/resources/tudao/index_Portuguese.html");
                break;
            case 7://意大利
                mWebView.loadUrl("file:///android_asset/resources/tudao/index_Italian.html");
                break;
            case 8://日语
                mWebView.loadUrl("file:///android_asset/resources/tudao/index_Japanese.html");
                break;
            case 9: //波兰语
                mWebView.loadUrl("file:///android_asset/resources/tudao/index_Polish.html");
                break;
            case 10: //德语
                mWebView.loadUrl("file:///android_asset/resources/tudao/index_German.html");
                break;
            case 11://柬埔寨
                mWebView.loadUrl("file:///android_asset/resources/tudao/index_Cambodia.html");
                break;
            case 12://俄语
                mWebView.loadUrl("file:///android_asset/resources/tudao/index_Russia.html");
                break;
            default://默认简中
                mWebView.loadUrl("file:///android_asset/resources/tudao/index_CN.html");
                break;
        }
    }

    /**
     * 读取intent传递过来的内容
     */
    public void loadIntentProgram(){
        // Extras read here: program_name, IS_DEFAULT_PROGRAM and hint_program. Passing no extras
        // leaves an empty workspace and no hint panel.
        Intent intent = getIntent();
        if (intent != null){
            programName = intent.getStringExtra("program_name");
            isDefaultProgram = intent.getBooleanExtra("IS_DEFAULT_PROGRAM", false);
            if (programName!=null){
                if (isDefaultProgram){
                    // Default programs come from ProgroamUtils by name and are never kept in
                    // program. The early return skips the hint setup.
                    programXml = ProgroamUtils.getDefaultProgram(programName);
                    loadWorkspace(mWebView,programXml);
                    return;
                }else {
                    // A stored program sets program and programIcon. With these set, a later save
                    // updates that row, and requestSave skips the icon picker.
                    program = DBUtils3_0.findBlockProgram(programName);
                    if (program!=null){
                        programIcon = program.getIcon();
                        programXml = program.getProgram();
                        loadWorkspace(mWebView,programXml);
                        LogUtils.info(programXml);
                    }
                }
            }
            // -1 means no practice task. Any other index shows the hint panel, loads reference
            // blocks into mWvHint, and makes onRunCode check answers.
            hintProgramIndex = intent.getIntExtra("hint_program", -1);
            if (hintProgramIndex != -1){//依任务索引加载提示
                hintWorkspace = ProgroamUtils.getHintWorkspace(hintProgramIndex);
                // The hint starts out visible, which matches the mask and hint layout being shown
                // below. The show-hint button toggles from this state.
                hintVisible = true;
                mIvShowHint.setVisibility(View.VISIBLE);
                mMaskLayout.setVisibility(View.VISIBLE);
                mHintLayout.setVisibility(View.VISIBLE);
                WebSettings settings = mWvHint.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                mWvHint.setWebChromeClient(new WebChromeClient());
                // Both workspaces load only after the hint page finishes. So the main editor's
                // mission blocks replace whatever was loaded before the hint page was ready.
                mWvHint.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView webView, String s) {
                        loadWorkspace(mWvHint, hintWorkspace);
                        String missionBlocks = ProgroamUtils.getMissionBlocks(hintProgramIndex);
                        loadWorkspace(mWebView,missionBlocks);
                    }
                });
                // Registered as hintInterface, so the hint page can call onHintBack to close the
                // panel.
                mWvHint.addJavascriptInterface(new JsInterface(), "hintInterface");
                // The same language codes as the main page choose both the tips page and the
                // matching hint text for this task index.
                switch (LangUtils.getLanguage()) {
                    case 2: //繁体
                        mWvHint.loadUrl("file:///android_asset/resources/tudao/indexTips_TW.html");
                        hintText = ProgroamUtils.getHintTextTW(hintProgramIndex);
                        break;
                    case 3: //英语
                        mWvHint.loadUrl("file:///android_asset/resources/tudao/indexTips_US.html");
                        hintText = ProgroamUtils.getHintTextUS(hintProgramIndex);
                        break;
                    case 4: //西班牙语
                        mWvHint.loadUrl("file:///android_asset/resources/tudao/indexTips_Spanish.html");
                        hintText = ProgroamUtils.getHintTextSpanish(hintProgramIndex);
                        break;
                    case 5: //法语
                        mWvHint.loadUrl("file:///android_asset/resources/tudao/indexTips_French.html");
                        hintText = ProgroamUtils.getHintTextFrench(hintProgramIndex);
                        break;
                    case 6: //葡萄牙
                        mWvHint.loadUrl("file:///android_asset/resources/tudao/indexTips_Portuguese.html");
                        hintText = ProgroamUtils.getHintTextPortuguese(hintProgramIndex);
                        break;
                    case 7://意大利语
                        mWvHint.loadUrl("file:///android_asset/resources/tudao/indexTips_Italian.html");
                        hintText = ProgroamUtils.getHintTextItalian(hintProgramIndex);
                        break;
                    case 8://日语
                        mWvHint.loadUrl("file:///android_asset/resources/tudao/indexTips_Japanese.html");
                        hintText = ProgroamUtils.getHintTextJapanese(hintProgramIndex);
                        break;
                    case 9: //波兰语
                        mWvHint.loadUrl("file:///android_asset/resources/tudao/indexTips_Polish.html");
                        hintText = ProgroamUtils.getHintTextPolish(hintProgramIndex);
                        break;
                    case 10: //德语
                        mWvHint.loadUrl("file:///android_asset/resources/tudao/indexTips_German.html");
                        hintText = ProgroamUtils.getHintTextGerman(hintProgramIndex);
                        break;
                    case 11: //柬埔寨
                        mWvHint.loadUrl("file:///android_asset/resources/tudao/indexTips_Cambodia.html");
                        hintText = ProgroamUtils.getHintTextCambodia(hintProgramIndex);
                        break;
                    case 12: //俄语
                        mWvHint.loadUrl("file:///android_asset/resources/tudao/indexTips_Russia.html");
                        hintText = ProgroamUtils.getHintTextRussia(hintProgramIndex);
                        break;
                    default://默认简中
                        mWvHint.loadUrl("file:///android_asset/resources/tudao/indexTips_CN.html");
                        hintText = ProgroamUtils.getHintTextCN(hintProgramIndex);
                        break;
                }
                mTvHintDes.setText(hintText);
            }
        }
    }

    // 输入弹窗的类型
    private static final int DIALOG_SAVE_PROGRAM = 0;
    /**
     * Values for dialogType. They select both the hint text shown in the box and what the confirm
     * button does.
     */
    private static final int DIALOG_INPUT_CONTENT = 1;
    private static final int DIALOG_INPUT_VARIABLE = 2;

    private void showInputDialog(int type, String initValue) {
        dialogType = type;
        // The EditText and the AlertDialog are built once and reused by later calls, so one set of
        // listeners serves all three types.
        if (inputEditText == null) {
            inputEditText = (EditText) LayoutInflater.from(this).inflate(R.layout.dialog_program_name, null);
        }
        switch (dialogType) {
            case DIALOG_SAVE_PROGRAM:
                inputEditText.setHint(R.string.input_code_name);
                break;
            case DIALOG_INPUT_CONTENT:
                inputEditText.setHint(R.string.input_content);
                break;
            case DIALOG_INPUT_VARIABLE:
                inputEditText.setHint(R.string.input_variable_name);
                break;
        }
        // Every call overwrites the box, so text left from an earlier use never carries over.
        inputEditText.setText(initValue);
        if (inputDialog == null) {
            inputDialog = new AlertDialog.Builder(this)
                    .setView(inputEditText)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (dialogType) {
                                case DIALOG_SAVE_PROGRAM:
                                    // Names are trimmed before lookup, so "abc " and "abc" clash.
                                    // A name that is taken only shows a toast, and nothing is
                                    // saved.
                                    String name = inputEditText.getText().toString().trim();
                                    if (DBUtils3_0.findBlockProgram(name) == null) {
                                        programName = name;
                                        saveToDatabase();
                                    } else {
                                        Utils.showToastRes(R.string.name_already_exists);
                                    }
                                    break;
                                case DIALOG_INPUT_CONTENT:
                                    if (pendingPromptResult != null) {
                                        // Wrapping the text in curly quotes gives the page back
                                        // the same quoted form that chose this branch in
                                        // onJsPrompt.
                                        pendingPromptResult.confirm("“" + inputEditText.getText().toString() + "”");
                                    }
                                    break;
                                case DIALOG_INPUT_VARIABLE:
                                    if (pendingPromptResult != null) {
                                        pendingPromptResult.confirm(inputEditText.getText().toString());
                                    }
                                    break;
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel clears the box and cancels any held prompt, so the page's
                            // prompt() call gets no value.
                            inputEditText.setText(null);
                            inputDialog.dismiss();
                            if (pendingPromptResult != null) {
                                pendingPromptResult.cancel();
                            }
                        }
                    }).setCancelable(false)
                    .create();
        }
        inputDialog.show();
    }

    /**
     * Set true only after MediaRecorder.start succeeds, and false in stopRecording.
     * startVolumeMonitor polls while it is true.
     */
    public boolean isRecording;
    ImageView recorderStartView;
    ImageView recorderStopView;
    ImageView recorderPlayView;

    WaveView recorderWave;

    /**
     * Runs the generated script. Its calls out to the app land in jsInterface, which is attached
     * in initListener.
     */
    private TudaoBlocklyLuaHandler luaHandler = new TudaoBlocklyLuaHandler();

    //数字选择器
    @Bind(R.id.np_web)
    public NumberPicker mNumberPicker;
    @Bind(R.id.number_picker_layout)
    public ConstraintLayout mNumberPickerLayout;
    @Bind(R.id.mask_layout)
    public RelativeLayout mMaskLayout;
    @Bind(R.id.wv_web)
    public WebView mWebView;
    @Bind(R.id.iv_show_hint)
    ImageView mIvShowHint;
    @Bind(R.id.hint_layout)
    ConstraintLayout mHintLayout;
    @Bind(R.id.tv_hint_des)
    TextView mTvHintDes;
    @Bind(R.id.iv_hint_cancle)
    View mIvHintCancle;
    @Bind(R.id.wv_hint)
    WebView mWvHint;
    @Bind(R.id.iv_run)
    ImageView mIvRun;
    @Bind(R.id.iv_save)
    ImageView mIvSave;
    @Bind(R.id.iv_more)
    ImageView mIvMore;
    @Bind(R.id.uploadTip)
    ConstraintLayout uploadTipView;
    @Bind(R.id.showText)
    TextView showText;
    @Bind(R.id.showSensorText)
    TextView showSensorText;
    @Bind(R.id.tv_reciver)
    public TextView mTvReciver;


    private BlockProgramBean program;
    private String programIcon;
    private String programXml;


    /**
     * The one prompt answer that is still open. Confirming or cancelling it answers the page's
     * prompt(). A new prompt replaces it.
     */
    private JsPromptResult pendingPromptResult;
    /**
     * Set by the share menu's left choice, so the next onSaveCode shares the XML instead of saving
     * it. onSaveCode clears it.
     */
    private boolean shareRequested = false;

    private MediaPlayer mediaPlayer;

    /**
     * Used with prepareAsync: playback starts only after preparing ends, and only if a player
     * still exists.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    };

    /**
     * After completion the player is reset so it can take a new data source, and the recorder
     * buttons return to start and play enabled.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                playing = false;
                setRecorderButtons(true, true, false);
            }
        }
    };

    /**
     * Non-null while a recording or microphone sampling is active. The run button refuses to start
     * code in that state.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Every dialog recording and every Lua recording callback share this one file, so each new
     * recording replaces the last.
     */
    private String recordFileName = "recorderFile.mp4";
    private PopupWindow morePopup;
    private int hintProgramIndex = -1;
    private boolean hintVisible;
    private String hintWorkspace;
    private String hintText;

    private boolean playing; //是否正在播放音乐
    /**
     * True while a thread waits on lock, either in sleep or during a permission request.
     * stopRunning checks it to decide whether to notify.
     */
    private boolean waiting; //是否正在等待被唤醒

    /**
     * The shared monitor for Lua sleeps and permission waits. stopRunning,
     * onRequestPermissionsResult and the permission dialog's cancel each notify it.
     */
    Object lock = new Object();

    @Override
    protected void initListener() {
        // Attaching the callbacks lets the Lua handler's playback, recording, sleep and display
        // calls reach this activity.
        luaHandler.setTudaoBlocklyJavaCallback(jsInterface);
        // The worker thread serves recorder start and stop posts from the dialog. onDestroy quits
        // its looper.
        HandlerThread handlerThread = new HandlerThread("sub");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        // Built with the current thread's looper, which here is the thread running initListener.
        // The volume monitor posts its redraws to it.
        uiHandler = new Handler();
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("BROADCAST_ACTION"));
    }

    /**
     * Each broadcast loads its MESSAGE extra into the main editor as a workspace and shows a
     * success tip.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                loadWorkspace(mWebView,intent.getStringExtra("MESSAGE"));
                DialogUtils.showTip(WebBlockActivity.this, ResUtils.getString(R.string.Take_succeed));
            }
        }
    };

    /**
     * The page answers through JsInterface.onGenerationCode, which either shows the code or
     * uploads it, depending on uploadTipView.
     */
    private void showBlockCode() {
        mWebView.loadUrl(buildJsCall("showBlockCode"));
    }

    /**
     * The page answers with onRunCode, passing the generated code.
     */
    private void startRunCode() {
        mWebView.loadUrl(buildJsCall("startRunCode"));
    }

    @OnClick({R.id.iv_run, R.id.iv_save, R.id.iv_show_hint, R.id.iv_more,
            R.id.iv_hint_cancle, R.id.showText, R.id.bv_np_confirm})
    public void onViewClick(View v) {
        switch (v.getId()) {
            // The selected state marks code as running. It flips at the end of this case whether
            // the click started or stopped the program.
            case R.id.iv_run:
                if (!BluetoothReciverService.getInstance(this).connected) {
                    BluetoothConnectDialogUtils.show(this);
                    return;
                }
                if (!mIvRun.isSelected()) {
                    // While the recorder is active, the click returns before toggling, so the
                    // button stays unselected.
                    if(mediaRecorder != null) {
                        return;
                    }
                    mIvRun.setImageResource(R.drawable.ic_stop_run_code);
                    startRunCode();
                } else {
                    stopRunning();
                    mIvRun.setImageResource(R.drawable.iv_running);
                }
                mIvRun.setSelected(!mIvRun.isSelected());
                break;
            case R.id.iv_save:
                // Default programs are never saved from the editor, so only a tip is shown.
                if (isDefaultProgram){
                    DialogUtils.showTipRes(WebBlockActivity.this, R.string.DefaultProgramTip);
                    return;
                }
                requestSave();
                break;
            case R.id.iv_more:
                // The more button toggles the popup: a second tap closes it.
                if (morePopup != null && morePopup.isShowing()) {
                    morePopup.dismiss();
                } else {
                    showMorePopup();
                }
                break;
            case R.id.iv_show_hint:
                // hintVisible mirrors the hint panel and the mask, which are always shown or
                // hidden together here.
                if (hintVisible){ //提示是可见的，则隐藏
                    mHintLayout.setVisibility(View.INVISIBLE);
                    mMaskLayout.setVisibility(View.INVISIBLE);
                }else {
                    mHintLayout.setVisibility(View.VISIBLE);
                    mMaskLayout.setVisibility(View.VISIBLE);
                }
                hintVisible = !hintVisible;
                break;
            case R.id.iv_hint_cancle:
                mHintLayout.setVisibility(View.INVISIBLE);
                mMaskLayout.setVisibility(View.INVISIBLE);
                hintVisible = false;
                break;
            case R.id.showText:
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showText.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.bv_np_confirm:
                // The picked value goes back as text, for example 7 becomes "7", and the picker
                // and mask are hidden first.
                Utils.setVisibility(View.INVISIBLE, mNumberPickerLayout, mMaskLayout);
                int value = mNumberPicker.getValue();
                if (pendingPromptResult!=null){
                    pendingPromptResult.confirm(value+"");
                }
                break;
        }
    }

    private void requestSave() {
        // With an icon already chosen, the workspace XML is requested straight away. Without one,
        // the icon picker runs first, and onActivityResult then makes the same request.
        if (programIcon != null) {
            mWebView.loadUrl(buildJsCall("getWorkspaceBase64"));
        } else {
            startActivityForResult(new Intent(this, SelectProgramIconActivity.class), 0);
        }
    }

    private void loadWorkspace(WebView webView, String workspaceContent) {
        // Base64 keeps the XML's own quote characters from closing the single-quoted argument that
        // buildJsCall builds. Content for which Global.isEmpty is true is sent as given.
        if (!Global.isEmpty(workspaceContent)) {
            workspaceContent = Base64.encodeToString(workspaceContent.getBytes(), Base64.DEFAULT);
        }
        try {
            LogUtils.debug("加载工作空间");
            webView.loadUrl(buildJsCall("loadWorkspace", workspaceContent));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("加载异常：" + e.getMessage());
        }
    }

    /**
     * 拼接调用js函数的url，参数以单引号包裹
     */
    private String buildJsCall(String functionName, String... args) {
        // Builds a javascript: URL such as buildJsCall("loadWorkspace", "QUJD") giving
        // "javascript:loadWorkspace('QUJD')", or "javascript:startRunCode()" when there are no
        // arguments. Arguments are wrapped in quotes but not escaped.
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:" + functionName + "(");
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i != 0) {
                    builder.append(",");
                }
                builder.append("'" + args[i] + "'");
            }
        }
        return builder.append(")").toString();
    }

    /**
     * Methods called by the web pages. Any view change they make goes through Utils.runOnUiThread
     * or a dialog helper.
     */
    public class JsInterface {
        @JavascriptInterface
        public void onGenerationCode(String code) {
            LogUtils.debug("显示代码：" + code);
            // A visible upload tip means this code request came from the upload menu, so the code
            // is converted and uploaded instead of displayed.
            if (uploadTipView.getVisibility() == View.VISIBLE) {
                uploadProgram(convertBlocklyCode(code));
                return;
            }
            DialogUtils.showCustomDialog(WebBlockActivity.this, new DialogUtils.CallBack() {
                @Override
                public void initView(final Dialog dialog, ViewGroup layout) {
                    View contentView = LayoutInflater.from(WebBlockActivity.this).inflate(R.layout.dialog_show_code, layout);
                    contentView.findViewById(R.id.iv_hint_cancle).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    TextView tvCode = (TextView) contentView.findViewById(R.id.tv_code);
                    tvCode.setText(code);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        }

        @JavascriptInterface
        public void onRunCode(String code) {
            LogUtils.debug("获得代码：" + code);
            // In a practice task the code must pass checkAnswer before it runs. On a failed check
            // the run button is reset and nothing reaches the Lua handler.
            if (hintProgramIndex != -1) {
                if (!ProgroamUtils.checkAnswer(hintProgramIndex, code)) { //代码跟参考程序不一致
                    Utils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIvRun.setSelected(false);
                            mIvRun.setImageResource(R.drawable.iv_running);
                            Utils.showToastRes(R.string.unlock_failed);
                        }
                    });
                    return;
                }
                // Passing task index i unlocks checkpoint i + 2. For example, index 3 sets
                // practice_checkpoint_5. Indexes of 14 or more unlock nothing and report the
                // mission complete. An unlock that was already set gives no toast.
                if (!SpUtils.getBoolean("practice_checkpoint_" + (hintProgramIndex + 2))) { //任务未完成
                    if (hintProgramIndex < 14) {
                        SpUtils.putBoolean("practice_checkpoint_" + (hintProgramIndex + 2), true); //解锁下一个
                        Utils.showToastRes(R.string.unlock_a_model);
                    } else {
                        Utils.showToastRes(R.string.mission_complete);
                    }
                }
            }
            // The script runs only after any answer check has passed, and also outside practice
            // mode.
            luaHandler.runScript(code);
        }

        @JavascriptInterface
        public void onSaveCode(String code) {
            // The page sends Base64. The decoded XML is kept in programXml for both saving and
            // sharing.
            programXml = new String(Base64.decode(code, Base64.DEFAULT));
            LogUtils.info("获得保存XML文件："+programXml);
            if (shareRequested) {
                shareRequested = false;
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CHCodeShareServerUtil.share(WebBlockActivity.this, programXml);
                    }
                });
            } else {
                // Without a name, the save dialog asks for one, and its confirm button calls
                // saveToDatabase. A named program saves straight away.
                if (programName == null) {
                    Utils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInputDialog(DIALOG_SAVE_PROGRAM,"");
                        }
                    });
                } else {
                    saveToDatabase();
                }
            }
        }

        @JavascriptInterface
        public void onBack() {
            // cleanup stops running code and destroys jsInterface before the activity finishes.
            cleanup();
            finish();
        }

        @JavascriptInterface
        public void onHintBack() {
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mHintLayout.setVisibility(View.INVISIBLE);
                    mMaskLayout.setVisibility(View.INVISIBLE);
                    hintVisible = false;
                }
            });
        }
    }

    /**
     * 转码工作空间里面的积木块，变为可识别的lua脚本
     */
    private String convertBlocklyCode(String code) {


        // The replacement chain maps block names and quoted constants to short forms. For example,
        // Tudao_motorAction('PORT2','CLOCKWISE',50) becomes M(2,1,50) once the port loop below has
        // run. The ultrasound and microphone readings become the constant 0.
        String result = code.replace("'CLOCKWISE'", "1").replace("'ANTICLOCKWISE'", "-1") //转向
                .replace("'NO'", "0").replace("'YES'", "1") //是否
                .replace("'ALL'", "0")
                .replace("Tudao_motorAction", "M")
                .replace("Tudao_sleep", "DS")
                .replace("Tudao_getUltrasoundValue()", "0") //获取超声波传感器的值
                .replace("Tudao_motorStop", "MS")
                .replace("Tudao_led", "L")
                .replace("Tudao_tracking", "GT") //黑线
                .replace("Tudao_distanceSensor", "GD"); //距离传感器

        // 替换电机序号
        for (int i = 1; i <= 3; i++) {
            // Quoted index tokens become bare digits: 'PORT1' to 'PORT3', 'LED1' to 'LED4',
            // 'COLOR0' to 'COLOR7', and 'SENSOR1' to 'SENSOR2'.
            result = result.replace("'PORT" + i + "'", i +"");
        }
        // 替换灯序号
        for (int i = 1; i <= 4; i++) {
            result = result.replace("'LED" + i + "'", i +"");
        }
        // 替换灯的颜色
        for (int i = 0; i <= 7; i++) {
            result = result.replace("'COLOR" + i + "'", i +"");
        }
        // 替换传感器
        for (int i = 1; i <= 2; i++) {
            result = result.replace("'SENSOR" + i + "'", i +"");
        }

        // 麦克风取值替换为0
        result = result.replace("Tudao_getMicValue()", "0");
        // 清除播放声音
        result = removeLinesContaining(result, "Tudao_playSound");
        // 清除录音
        result = removeLinesContaining(result, "Tudao_recording");
        // 清除播放视频
        result = removeLinesContaining(result, "Tudao_playMovie");

        // 清除播放背景音
        result = removeLinesContaining(result, "Tudao_bgmStart");

        // 清除结束背景音
        result = removeLinesContaining(result, "Tudao_bgmEnd");
        // 清除语音播放
        result = removeLinesContaining(result, "Tudao_say");
        // 清除音乐
        result = removeLinesContaining(result, "Tudao_gamut");
        // 清除显示文本
        result = removeLinesContaining(result, "Tudao_showText");
        // 清除显示比分
        result = removeLinesContaining(result, "Tudao_showScore");

        // By this point the calls that removeLinesContaining strips are gone, and only the
        // shortened calls are left for upload.
        LogUtils.info("code:" + result);
        return result;
    }

    /**
     * Deletes from each match to the end of its line, including the newline; text before the match
     * on that line is kept. The loop repeats until no match is left. A match on the last line with
     * no newline after it is deleted to the end of the code.
     */
    private String removeLinesContaining(String code, String target) {
        // Example: code "a\nTudao_say(1)\nb" with target Tudao_say has the match at 2. preStr is
        // "a\n", the tail after the newline is "b", and the result is "a\nb".
        while (code.contains(target)) {
            String result;
            int startIndex = code.indexOf(target);
            if (startIndex == 0) { //直接从开始删除到换行符
                // A match at index 0 keeps nothing before it. This is the same rule as the other
                // branch, with an empty prefix.
                result = code.contains("\n") ? code.substring(code.indexOf("\n") + "\n".length()) : "";
            } else {
                String preStr = code.substring(0, startIndex);
                String postStr = code.substring(startIndex);
                result = preStr + (postStr.contains("\n") ? postStr.substring(postStr.indexOf("\n") + "\n".length()) : "");
            }
            code = result;
        }
        return code;
    }

    private Handler workHandler;
    private Handler uiHandler;

    /**
     * The first call creates the player and attaches both listeners. Later calls stop and reset
     * it, so it can take a new data source.
     */
    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            LogUtils.debug("播放初始化");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
        } else {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    private void setAssetSource(String assetLoc) {
        try {
            AssetFileDescriptor fileDescriptor = Utils.getContext().getAssets().openFd(assetLoc);
            // Assets are opened through a file descriptor with an offset and a length, because an
            // asset can be part of the packed APK file. An IOException is only printed, and the
            // player is left without a source.
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids that ProgroamUtils cannot map to an asset path are ignored. Otherwise playback starts
     * from onPreparedListener once preparing ends.
     */
    public void playAudio(String audioId, boolean looping) {
        String assetPath = ProgroamUtils.getAudioAssetPath(audioId);
        if (TextUtils.isEmpty(assetPath)) {
            return;
        }
        initMediaPlayer();
        setAssetSource(assetPath);
        mediaPlayer.setLooping(looping);
        mediaPlayer.prepareAsync();
        // playing is set before playback actually starts, so stopRunning also stops a sound that
        // is still preparing.
        playing = true;
    }

    // 事件处理
    private TudaoJsInterace jsInterface = new TudaoJsInterace(MyApplication.getInstance()) {
        // Callbacks from the Lua runtime. Sounds and gamut notes play once, background music
        // loops, and endBgm stops any playback.
        @Override
        public void playSound(String soundId) {
            playAudio(soundId, false);
        }

        @Override
        public void playGamut(String gamutId) {
            playAudio(gamutId, false);
        }

        @Override
        public void recording(String recorderId) {
            // The recording id is not used. The one shared recorder file is played.
            playRecording(recordFileName);
        }

        @Override
        public void startBgm(String bgmId) {
            playAudio(bgmId, true);
        }

        @Override
        public void endBgm() {
            stopPlayback();
        }

        @Override
        public int getMicValue() {
            return WebBlockActivity.this.getMicValue();
        }

        @Override
        public void onBlocklyDone(int taskNumber) {
            super.onBlocklyDone(taskNumber);
        }

        @Override
        public void sleep(int time) {
            // time is in 100 ms steps, so sleep(5) waits up to 500 ms. stopRunning's notify can
            // end the wait early. Zero or negative times return at once.
            if (time > 0) {
                synchronized (lock) {
                    try {
                        waiting = true;
                        lock.wait(time * 100);
                        waiting = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.d("mylog", e.getMessage());
                    }
                }
            }

        }

        @Override
        public void playMovie(String path) {
            super.playMovie(path);
            // The key is the video marker plus the title that onActivityResult stored when the
            // video was picked.
            String moviePath = MyApplication.getInstance().videoPaths.get(path);
            Uri uri = Uri.parse(moviePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            try {
                WebBlockActivity.this.startActivity(intent);
            }catch (Exception e){
                LogUtils.warn("出错了，可能没有默认的播放器！");
            }
        }

        @Override
        public void showText(final String text) {
            final String print;
            // Text typed in a content block arrives with curly quotes, which are stripped for
            // display. Other text is shown as given.
            if (text.startsWith("“") && text.endsWith("”")){
                print = text.substring("“".length(),text.length()-"”".length());
            } else {
                print = text;
            }
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showText.setTextSize(TypedValue.COMPLEX_UNIT_SP,60);
                    showText.setText(print);
                    showText.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void showScore(final int scoreA,final int scoreB) {
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scores use a larger 150 sp text than showText's 60 sp. For example, 3 and 1
                    // show as "3 : 1".
                    showText.setTextSize(TypedValue.COMPLEX_UNIT_SP,150);
                    showText.setText(scoreA + " : " + scoreB);
                    showText.setVisibility(View.VISIBLE);
                }
            });
        }
    };


    /**
     * 获得麦克风值
     */
    public int getMicValue() {
        // The first call starts sampling into micValue.mp4 without the wave display, and it starts
        // the updateVolume loop. Every call returns the last stored micLevel.
        if (mediaRecorder == null) {
            recordWithPermissionCheck("micValue.mp4", false);
            updateVolume();
        }
        return MyApplication.getInstance().micLevel;
    }

    /**
     * An empty file is created if none exists. A failure to create it is only logged, and the File
     * is still returned.
     */
    private File getRecordFile(String name) {
        File file = new File(getRecordDir(), name);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("mylog", e.getMessage());
            }
        }
        return file;
    }

    @NonNull
    private File getRecordDir() {
        // Recordings go under SuperBot/recorder on external storage, and the folder is created on
        // first use.
        File dir = new File(Environment.getExternalStorageDirectory(), "SuperBot/recorder");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    protected void onDestroy() {
        // Teardown order: presenter, recorder, player, then the worker looper. quitSafely lets
        // tasks that are already due finish. The receiver is unregistered before the base class
        // tears down.
        presenter.release();
        stopRecording();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        workHandler.getLooper().quitSafely();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        messageReceiver = null;
        super.onDestroy();
    }

    private boolean permissionGranted;

    public void recordWithPermissionCheck(String fileName, boolean render) {
        // All three of record, read and write storage must already be granted to record at once.
        // If any one is missing, all three are requested.
        if (ActivityCompat.checkSelfPermission(Utils.getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(Utils.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(Utils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            startRecording(fileName,render);
        } else {
            // 请求权限，当前线程等待结果
            requestRecordPermissions();
            // The caller blocks here until onRequestPermissionsResult or the dialog's cancel calls
            // notify. Both arrive on the main thread, so this method must be called off it.
            synchronized (lock) {
                try {
                    LogUtils.warn("等待的线程：" + Thread.currentThread().getName());
                    waiting = true;
                    lock.wait();
                    waiting = false;
                    LogUtils.warn("被唤醒");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.d("mylog", "waitException:" + e.getMessage());
                }
            }
            // permissionGranted is written under lock before notify, so the value read here is the
            // answer to this request.
            if (permissionGranted) {
                startRecording(fileName, render);
            }
        }
    }

    public void startRecording(String fileName, boolean render) {
        // The recorder is created, or reused if one already exists, with source, format and
        // encoder already set. So only the output file and the prepare call remain.
        initRecorder();
        try {
            // 删除当前文件
            File oldFile = new File(getRecordDir(), fileName);
            if (oldFile.exists()) {
                oldFile.delete();
            }

            // Deleting and then creating the file again means each recording starts from an empty
            // file.
            String path = getRecordFile(fileName).getAbsolutePath();
            LogUtils.debug("path:" + path);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            LogUtils.debug("录音异常:" + e.getMessage());
            e.printStackTrace();
            // A recorder that could not be prepared is released, and nothing is recording.
            stopRecording();
            return;
        }
        isRecording = true;
        // The dialog passes true to animate the wave. Microphone sampling passes false, because no
        // wave view is involved.
        if (render) { //设置true才显示音量大小
            startVolumeMonitor();
        }
    }

    private void startVolumeMonitor() {
        // The monitor runs every 100 ms while isRecording holds. For example, an amplitude of 6000
        // gives a ratio of 10 and a level of 18. Amplitudes of 600 or below give 0.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    int amplitude = mediaRecorder.getMaxAmplitude();
                    // 用于转换对数运算得到的声音大小
                    int Db = 0;
                    double ratio = (double) amplitude / maxAmplitude;
                    if (ratio > 1) {
                        Db = (int) (18 * Math.log10(ratio));
                    }
                    recorderWave.setVolume(Db);
                    uiHandler.postDelayed(this, 100);
                } else if (recorderWave != null) { //防止出现空指针
                    recorderWave.setVolume(0f);
                }
            }
        });
    }

    private void initRecorder() {
        if (mediaRecorder == null) {
            // The double check on MediaRecorder.class, also held by stopRecording, keeps the
            // worker and main threads from creating or releasing the recorder at the same time.
            synchronized (MediaRecorder.class) {
                if (mediaRecorder == null) {
                    mediaRecorder = new MediaRecorder();
                    // MediaRecorder needs the audio source set before the output format, and the
                    // output format before the encoder.
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                }
            }
        }
    }

    public void stopRecording() {
        if (mediaRecorder != null) {
            synchronized (MediaRecorder.class) {
                if (mediaRecorder != null) {
                    try {
                        mediaRecorder.setOnErrorListener(null);
                        mediaRecorder.setOnInfoListener(null);
                        mediaRecorder.setPreviewDisplay(null);
                        // stop throws if the recorder never started or captured no data. Each
                        // failure is logged, and reset and release still run.
                        mediaRecorder.stop();
                    } catch (IllegalStateException e) {
                        Log.i("Exception", Log.getStackTraceString(e));
                    } catch (RuntimeException e) {
                        Log.i("Exception", Log.getStackTraceString(e));
                    } catch (Exception e) {
                        Log.i("Exception", Log.getStackTraceString(e));
                    }
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    // Nulling the field marks that nothing is recording. initRecorder, the run
                    // button and updateVolume all rely on this.
                    mediaRecorder = null;
                    LogUtils.debug("录音停止！");
                    isRecording = false;
                }
            }
        }
    }

    public void playRecording(String name) {
        try {
            File file = new File(getRecordDir(), name);
            String path = file.getAbsolutePath();
            LogUtils.debug("准备播放的：" + path);
            // A missing file only shows a toast. Otherwise playback starts when onPreparedListener
            // fires.
            if (file.exists()) {
                initMediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                playing = true;
            } else {
                Utils.showToastRes(R.string.recording_not_exist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The icon picker's reply is handled only when it comes back with RESULT_CANCELED and
        // data. The chosen icon is stored as the text of its int id, and the workspace is then
        // requested for saving.
        if (requestCode == 0 && resultCode == RESULT_CANCELED && data != null) {
            programIcon = "" + data.getIntExtra("program_icon", 0);
            mWebView.loadUrl(buildJsCall("getWorkspaceBase64"));
        } else if (requestCode == 2 && data == null) { // 未选视频就返回
            // Backing out of the picker, like a pick with no row below, cancels the held prompt,
            // so the page does not wait on it.
            pendingPromptResult.cancel();
        } else if (requestCode == 2) { // 视频相关
            // The picked video's title and file path are read from the first row of the MediaStore
            // query.
            Uri uri = data.getData();

            ContentResolver contentResolver = this.getContentResolver();
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // The marker plus the title becomes both the prompt's answer shown on the
                    // block and the key that playMovie later uses to find the path.
                    String text = "\uD83C\uDFAC" + displayName;
                    MyApplication.getInstance().videoPaths.put(text, videoPath);
                    pendingPromptResult.confirm(text);
                } else {
                    // An empty query result or a null cursor cancels the held prompt, so the page
                    // is not left waiting.
                    pendingPromptResult.cancel();
                }
                cursor.close();
            } else {
                pendingPromptResult.cancel();
            }
        } else if (requestCode == qrScanRequestCode && data != null) {
            String shareCode = data.getStringExtra("QR_CODE");
            // Only codes with the SuperBotStart prefix are fetched, and the prefix is removed
            // first. Any other scan shows a tip.
            if (shareCode.startsWith("SuperBotStart")) {
                shareCode = shareCode.substring("SuperBotStart".length());
                CHCodeShareClientUtil.fetch(this, shareCode);
            } else {
                DialogUtils.showTipRes(this, R.string.scanResultTipText);
            }
        }
    }

    public void saveToDatabase() {
        // A new program is inserted with its name, icon and XML. An existing one has only its XML
        // updated, and its name and icon stay as stored.
        if (program == null) {
            program = new BlockProgramBean();
            program.setName(programName);
            program.setIcon(programIcon);
            program.setProgram(programXml);
            DBUtils3_0.insertBlockProgram(program);
        } else {
            program.setProgram(programXml);
            DBUtils3_0.updateBlockProgram(program);
        }
        Utils.showToastRes(R.string.save_success);
    }

    private void uploadProgram(final String luaCode) {

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The byte length is shown before the limit check, so the user sees it even when
                // the upload is refused.
                Utils.showToast(ResUtils.getString(R.string.codeLength) + luaCode.getBytes().length);
            }
        });

        // Scripts over 2600 bytes, measured with the platform charset, are refused, and the upload
        // tip is hidden again.
        if (luaCode.getBytes().length > 2600) {
            DialogUtils.showTip(this, ResUtils.getString(R.string.You_wrote_a_program_too_long));
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadTipView.setVisibility(View.GONE);
                }
            });
            return;
        }
        // The presenter receives the tip view, so it can update or hide it during the upload.
        presenter.upload(luaCode, uploadTipView);
    }

    private void showMorePopup() {
        // The popup is built once. Its three items send clicks to this activity's onClick.
        if (morePopup == null) {
            morePopup = new PopupWindow(this);
            morePopup.setFocusable(true);

            View view = LayoutInflater.from(this).inflate(R.layout.popup_window_more, null);
            view.findViewById(R.id.item_code).setOnClickListener(this);
            view.findViewById(R.id.item_share).setOnClickListener(this);
            view.findViewById(R.id.item_upload).setOnClickListener(this);
            morePopup.setContentView(view);
            morePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.setTouchable(true);
        }
        morePopup.showAsDropDown(mIvMore);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_code:
                showBlockCode();
                break;
            // The share dialog has two choices: the left one shares this workspace, and the right
            // one scans a QR code to fetch a shared one. Both need Wi-Fi.
            case R.id.item_share:
                DialogUtils.showSelectDialog(this, ResUtils.getString(R.string.share_take), ResUtils.getString(R.string.more_share),
                        ResUtils.getString(R.string.take), new DialogUtils.onSelectCallBack() {
                            @Override
                            public void onSelect(Dialog dialog, boolean isLeft) {
                                if (NetUtils.getNetState() != NetUtils.NetState.NET_WIFI) {
                                    DialogUtils.showTipRes(WebBlockActivity.this, R.string.Wifi_tip);
                                    return;
                                }

                                if (isLeft) {
                                                /*加载工作空间*/
                                    shareRequested = true;
                                    // shareRequested makes the onSaveCode that follows share the
                                    // XML instead of saving it.
                                    mWebView.loadUrl(buildJsCall("getWorkspaceBase64"));
                                } else {
                                    // The QR scanner opens only once camera and storage access are
                                    // granted. Its result comes back with qrScanRequestCode.
                                    AndPermission.with(WebBlockActivity.this)
                                            .runtime()
                                            .permission(Manifest.permission.CAMERA,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                            .onGranted(new Action<List<String>>() {
                                                @Override
                                                public void onAction(List<String> data) {
                                                    Intent intent = new Intent(WebBlockActivity.this, CHQRCodeScanActivity.class);
                                                    startActivityForResult(intent, qrScanRequestCode);
                                                }
                                            })
                                            .onDenied(new Action<List<String>>() {
                                                @Override
                                                public void onAction(List<String> data) {
                                                    Utils.showToastRes(R.string.no_permission);
                                                }
                                            })
                                            .start();
                                }
                            }
                        });
                break;
            case R.id.item_upload:
                // Upload needs a Bluetooth connection, the pro suite, and no program running. Each
                // check that fails returns before the popup is dismissed.
                if (!BluetoothReciverService.getInstance(WebBlockActivity.this).connected) {
                    BluetoothConnectDialogUtils.show(this);
                    return;
                }
                if (!MyApplication.getInstance().proSuite) {
                    DialogUtils.showTip(this, ResUtils.getString(R.string.the_suite_does_not_support));
                    return;
                }
                if (mIvRun.isSelected()) {
                    DialogUtils.showTip(this, ResUtils.getString(R.string.stop_the_execution_of_online_program));
                    return;
                }
                DialogUtils.showSelectDialog(this, ResUtils.getString(R.string.upload_the_program_to_SuperBot),
                        ResUtils.getString(R.string.cancel), ResUtils.getString(R.string.ok), new DialogUtils.onSelectCallBack() {
                            @Override
                            public void onSelect(Dialog dialog, boolean isLeft) {
                                // The right-hand button confirms. The tip is shown first so
                                // onGenerationCode can tell that this code request is an upload.
                                if (!isLeft) {
                                    uploadTipView.setVisibility(View.VISIBLE);
                                    showBlockCode();
                                }
                            }
                        });
                break;
        }
        morePopup.dismiss();
    }

    /**
     * 停止运行程序，并清零发送给硬件的数据
     */
    public void stopRunning() {
        // A waiting sleep or permission request is woken, so a blocked Lua thread can see the
        // stop.
        if (waiting) { //等待状态，使其唤醒

            Thread thread = new Thread() {
                public void run() {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            };
            thread.start();
        }
        luaHandler.stopRun();
        MyApplication instance = MyApplication.getInstance();
        byte[] frame = instance.currentFrame;
        int model = instance.modelType;
        // Seven frame bytes after the modelType offset are zeroed. For example, with modelType 0,
        // indexes 4 to 10 become 0.
        frame[model + 4] = 0;
        frame[model + 5] = 0;
        frame[model + 6] = 0;
        frame[model + 7] = 0;
        frame[model + 8] = 0;
        frame[model + 9] = 0;
        frame[model + 10] = 0;
        if (playing) {
            stopPlayback();
        }
        // Stopping the recorder here also ends microphone sampling, because updateVolume stops
        // once mediaRecorder is null.
        stopRecording();
        jsInterface.release();//释放jsObject
    }

    private void stopPlayback() {
        LogUtils.debug("停止播放");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        // playing is cleared even without a player, so a later stopRunning does not call this
        // again.
        playing = false;
    }

    public void requestRecordPermissions() {

        String[] requestPermissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // Request code 1 matches the check in onRequestPermissionsResult.
        PermissionUtils.requestPermissions(this, requestPermissions, ResUtils.getString(R.string.request_permission), 1, new PermissionUtils.onDialogClickListener() {
            @Override
            public void onCancel() {
                // A refusal in the explanation dialog wakes the waiter with permissionGranted
                // false, so it returns without recording.
                synchronized (lock) {
                    permissionGranted = false;
                    lock.notify();
                    LogUtils.warn("唤醒");
                }
            }

            // Confirming does nothing here. The waiter is then woken by
            // onRequestPermissionsResult.
            @Override
            public void onConfirm() {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1, the recording request, updates permissionGranted and wakes the
        // waiter.
        if (requestCode == 1) {
            synchronized (lock) {
                permissionGranted = PermissionUtils.isAllGranted(grantResults);
                lock.notify();
                LogUtils.warn("唤醒");
            }
        }

    }

    // 最大音量
    private int maxAmplitude = 600;
    // 更新监听麦克的间隔时间
    private int volumeIntervalMs = 50;
    private final Handler mainHandler = new Handler();
    /**
     * Reposts updateVolume every volumeIntervalMs (50 ms) on mainHandler. The loop ends once
     * mediaRecorder is null.
     */
    private Runnable volumeRunnable = new Runnable() {
        @Override
        public void run() {
            updateVolume();
        }
    };

    private void updateVolume() {
        if (mediaRecorder != null) {
            int value = mediaRecorder.getMaxAmplitude();
            // 用于转换对数运算得到的声音大小
            int Db = 0;
            // The same ratio against maxAmplitude as startVolumeMonitor, with a factor of 6. For
            // example, an amplitude of 6000 gives a level of 6, stored in micLevel for
            // getMicValue.
            double ratio = (double) value / maxAmplitude;
            if (ratio > 1) {
                Db = (int) (6 * Math.log10(ratio));
            }
            MyApplication.getInstance().micLevel = Db;
            // 每隔一段时间更新一次麦克的值
            mainHandler.postDelayed(volumeRunnable, volumeIntervalMs);
        }
    }

    /**
     * 设置三个按钮的可用不可用状态
     */
    private void setRecorderButtons(boolean startEnabled, boolean playEnabled, boolean stopEnabled) {
        // Each view is checked for null because the recorder dialog's cancel clears them. Disabled
        // buttons are drawn at half alpha.
        if (recorderStartView != null) {
            recorderStartView.setEnabled(startEnabled);
            recorderStartView.setAlpha(startEnabled ? 1f : 0.5f);
        }
        if (recorderPlayView != null) {
            recorderPlayView.setEnabled(playEnabled);
            recorderPlayView.setAlpha(playEnabled ? 1f : 0.5f);
        }
        if (recorderStopView != null) {
            recorderStopView.setEnabled(stopEnabled);
            recorderStopView.setAlpha(stopEnabled ? 1f : 0.5f);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops any share server or client started from the share menu.
        CHCodeShareServerUtil.stop();
        CHCodeShareClientUtil.stop();
    }

    void cleanup() {
        // Code stops first, and then jsInterface is destroyed, so no Lua callback reaches a
        // destroyed object.
        stopRunning();
        jsInterface.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs cleanup, then passes the key on to the default handling, which closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cleanup();
        }
        return super.onKeyDown(keyCode, event);
    }

}
