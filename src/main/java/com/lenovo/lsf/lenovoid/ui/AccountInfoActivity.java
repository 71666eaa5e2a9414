/*
 * Shows the signed-in account's profile and security state, and leads to the screens that change
 * them. onCreate prepares the crop target file and its uri. onResume binds the views, hides rows
 * according to region and login config, and starts background tasks, each tied to its own field.
 * Each task asks the passport API, usually with a service ticket, writes into the shared fields
 * and views, and clears its field when it finishes. A new avatar goes from camera (request 1) or
 * gallery (2) to the crop activity (3), then is scaled and handed to AvatarUploadTask.
 * hasSecurityBinding and hasSafeQuestion come from separate tasks and are combined in
 * refreshSafeRate. Logout passes through a confirmation dialog to LogoutTask.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.UserExtraInfo;
import com.lenovo.lsf.lenovoid.data2.KeyValueHolder;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.data2.UkiResult;
import com.lenovo.lsf.lenovoid.data2.UserAccount;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.ui.image.CircleDrawable;
import com.lenovo.lsf.lenovoid.userauth.LegacySession;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.AlertDialogHelper;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.IdConfig;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is the click listener for every row and button of the screen, and also for the
 * camera and gallery entries of the avatar picker dialog, so onClick tells them apart by view id.
 */
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created and registered once, in the first onResume that finds it null, for the local
     * "CLOSE_SDK_ALL_ACTIVITIES" broadcast; onDestroy unregisters it.
     */
    private CloseSdkReceiver closeSdkReceiver;
    /**
     * Time in milliseconds of the last click that onClick accepted; it starts at 0, so the first
     * click always passes the 500 ms check.
     */
    private long lastClickTime;
    /**
     * Starts true and is replaced by loginConfig.show_uki in onCreate when a config exists; when
     * false, no cached or server avatar is loaded, the nickname task is skipped and tapping the
     * avatar does nothing.
     */
    private boolean showUki = true;
    /**
     * Request code for the runtime camera permission, matched again in onRequestPermissionsResult.
     */
    private final int cameraRequestCode = 223;
    private Button btn_logout;
    private ImageButton settings_activity_title_back;
    private RelativeLayout updatePreperty;
    private RelativeLayout updateSafeMail_rl;
    TextView updateSafeMail_tv;
    private RelativeLayout updateSafePhone_rl;
    TextView updateSafePhone_tv;
    private RelativeLayout updateSafequestion_rl;
    private RelativeLayout updatepsw_rl;
    private TextView updatepsw_tv;
    private TextView changePwdState;

    /**
     * Output file of the crop step, set together with uri in onCreate; below API 21 with no
     * external files directory, both stay null and the crop result is ignored.
     */
    private File cropFile = null;
    /**
     * Uri of cropFile: a FileProvider uri from API 21 on, a file uri below; startCrop passes it as
     * the crop output and onActivityResult reads it back for request 3.
     */
    private Uri uri = null;

    /**
     * Created in every onResume before StatusTask starts, because StatusTask writes the cached
     * user id and nickname into it.
     */
    com.lenovo.lsf.lenovoid.utility.PrefStore prefStore;

    /**
     * Each task field is non-null only while its task runs; onResume starts a task only when its
     * field is null, and onDestroy cancels and clears all of them.
     */
    InfoTask infoTask;

    StatusTask statusTask;

    PictureTask pictureTask;

    InfoLoadTask infoLoadTask;

    SafeInfoTask safeInfoTask;

    UserDetailTask userDetailTask;

    AvatarUploadTask avatarUploadTask;
    ImageView accountLogo;
    TextView userAlias;
    String curAccountName;
    TextView safeMailState;
    private TextView account;
    private RelativeLayout guardLayout;
    TextView activationTextView;
    TextView safePhoneState;
    RelativeLayout realnamePreperty_rl;
    TextView realnamePreperty_tv;
    TextView realnameState;
    TextView guardHighlight;
    TextView guardState;
    /**
     * Built from the cropped bitmap before the upload starts; AvatarUploadTask puts it on screen
     * only after the server accepts the image.
     */
    CircleDrawable roundedAvatar;

    /**
     * Set by SafeInfoTask; false until it answers, so the safe-phone and safe-mail rows route to
     * the password guide until then.
     */
    boolean hasSafeQuestion;
    /**
     * Set by InfoTask from whether a bound account name exists; startSetSafemail reloads the
     * account only while this is false.
     */
    boolean hasSecurityBinding;
    /**
     * Set by UserDetailTask; when true, tapping the real-name row only shows a message.
     */
    boolean realnameVerified;
    /**
     * Set by InfoTask only when its answer carries no remark; null until then, and every reader
     * checks it for null.
     */
    UserAccount userAccount;
    TextView safeRate;
    TextView safeRateTips;

    LogoutTask logoutTask;

    private TextView h5InfoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        File appTempDir;
        super.onCreate(savedInstanceState);
        // The layout and the view ids are looked up by name through ResourceProxy rather than
        // through generated R constants.
        setContentView(com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifier(this, "layout", "activity_account_info"));
        String packageName = getPackageName();
        // From API 21 the images live in an "image" folder of the private files directory and are
        // shared with other apps through the package's FileProvider authority; below that, a plain
        // file uri in the external files directory is used.
        if (Build.VERSION.SDK_INT >= 21) {
            File imageDir = new File(getFilesDir(), "image");
            Logger.info("AccountInfoActivity", "api>21---" + imageDir);
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            this.cropFile = new File(imageDir, "portrait_lenovoid_crop.jpg");
            this.uri = FileProvider.getUriForFile(this, packageName + ".lenovoid.fileprovider", this.cropFile);
        } else {
            // getExternalFilesDir can return null when shared storage is unavailable; then
            // cropFile and uri stay null and the crop result is skipped.
            appTempDir = getExternalFilesDir(null);
            Logger.info("AccountInfoActivity", "api<21---" + appTempDir);
            if (appTempDir != null) {
                this.cropFile = new File(appTempDir, "portrait_lenovoid_crop.jpg");
                this.uri = Uri.fromFile(this.cropFile);
            }
        }
        // Without a login config the avatar features stay on by default.
        if (this.loginConfig != null) {
            this.showUki = this.loginConfig.show_uki;
        }
    }

    /**
     * Starts the camera so that it writes the photo into a fixed file next to the crop file; for
     * request 1, onActivityResult rebuilds the same uri instead of reading any returned data.
     */
    private void openCamera() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            if (Build.VERSION.SDK_INT >= 21) {
                // The folder is created here too, because the camera may be opened without going
                // through onCreate's branch.
                File appTempDir = new File(getFilesDir(), "image");
                if (!appTempDir.exists()) {
                    appTempDir.mkdirs();
                }
                // The camera app is granted read and write access to the output uri, which it
                // needs in order to write the photo into the app's private files directory.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                File file = new File(appTempDir, "portrait_lenovoid.jpg");
                intent.putExtra("output", FileProvider.getUriForFile(this, getPackageName() + ".lenovoid.fileprovider", file));
            } else {
                // Below API 21 with no external files directory, no output extra is set, and the
                // later crop step then has no file to read.
                File externalFilesDir = getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    intent.putExtra("output", Uri.fromFile(new File(externalFilesDir, "portrait_lenovoid.jpg")));
                }
            }
            // Request code 1 is handled in onActivityResult by starting the crop on the captured
            // file.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("AccountInfoActivity", e.toString());
            Toast.makeText(this, com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifier(this, "string", "camera_failure"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request codes: 1 camera, 2 gallery, 3 crop, 4 and 5 from startSafeQuestion, 8 from the
     * pre-account binding screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed child activity leaves every request code unhandled.
        if (resultCode == RESULT_OK) {
            Uri uri;
            switch (requestCode) {
                // Camera result: the photo already sits in the fixed file named in openCamera, so
                // only its uri is rebuilt and passed to the crop step.
                case 1:
                    if (Build.VERSION.SDK_INT >= 21) {
                        File appTempDir = new File(getFilesDir(), "image");
                        if (!appTempDir.exists()) {
                            appTempDir.mkdirs();
                        }
                        // The file name must stay equal to the one in openCamera and in the
                        // gallery branch, or the crop would read a different file.
                        File file = new File(appTempDir, "portrait_lenovoid.jpg");
                        uri = FileProvider.getUriForFile(this, getPackageName() + ".lenovoid.fileprovider", file);
                        Logger.info("AccountInfoActivity", "URI:----" + uri);
                        startCrop(uri);
                        return;
                    }
                    // Below API 21 the photo is read from the external files directory; when that
                    // is unavailable, nothing happens.
                    File externalFilesDir = getExternalFilesDir(null);
                    if (externalFilesDir != null) {
                        startCrop(Uri.fromFile(new File(externalFilesDir + "/" + "portrait_lenovoid.jpg")));
                        return;
                    }
                    return;
                // Gallery result: the picked content uri is copied into the fixed photo file
                // first, so the crop activity works on a file this app can grant through its own
                // provider or file uri.
                case 2:
                    if (data != null) {
                        Logger.debug("AccountInfoActivity", "imaguri=====" + data.getData());
                        if (Build.VERSION.SDK_INT >= 21) {
                            File appTempDir = new File(getFilesDir(), "image");
                            if (!appTempDir.exists()) {
                                appTempDir.mkdirs();
                            }
                            File file = new File(appTempDir, "portrait_lenovoid.jpg");
                            uri = FileProvider.getUriForFile(this, getPackageName() + ".lenovoid.fileprovider", file);
                            Logger.info("AccountInfoActivity", "URI:----" + uri);
                            // The copy runs on the main thread, before the crop starts; if it
                            // fails, the crop still starts on whatever the file holds.
                            copyUriToFile(file, data.getData());
                            startCrop(uri);
                            return;
                        }
                        externalFilesDir = getExternalFilesDir(null);
                        if (externalFilesDir != null) {
                            File file = new File(externalFilesDir + "/" + "portrait_lenovoid.jpg");
                            copyUriToFile(file, data.getData());
                            startCrop(Uri.fromFile(file));
                            return;
                        }
                        return;
                    }
                    return;
                // Crop result: the crop activity wrote the image into this.uri, since return-data
                // was false.
                case 3:
                    if (this.uri != null) {
                        Logger.debug("AccountInfoActivity", "imaguri=====" + this.uri);
                        Bitmap bitmap = decodeBitmap(this.uri);
                        // cropFile is non-null here, because onCreate sets it together with uri;
                        // it is deleted right after decoding, and the bitmap then lives only in
                        // memory.
                        if (this.cropFile.exists()) {
                            this.cropFile.delete();
                        }
                        if (bitmap != null && bitmap != null) {
                            // Without network the new avatar is neither uploaded nor shown.
                            if (!com.lenovo.lsf.lenovoid.utility.NetworkUtils.isNetworkAvailable(this)) {
                                com.lenovo.lsf.lenovoid.utility.MessageUtils.showNetworkError(this);
                                return;
                            }
                            // Any side above 200 forces a 200 by 200 result, without keeping the
                            // ratio: 400 by 300 becomes 200 by 200, while 150 by 150 is left
                            // unchanged. The crop request already asks for a 1:1 200 by 200 image.
                            int maxLen = 200;
                            if (bitmap.getWidth() > maxLen || bitmap.getHeight() > maxLen) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, maxLen, maxLen, true);
                            }
                            // The round image uses a radius of 44 dp converted to pixels, the same
                            // size as showPortrait.
                            this.roundedAvatar = new CircleDrawable(bitmap, AppUtils.dp2px(this, 44.0f));
                            this.avatarUploadTask = new AvatarUploadTask(this);
                            this.avatarUploadTask.execute(bitmap);
                            return;
                        }
                        return;
                    }
                    return;
                // Request 4 returns from the safe-question check started from the row showing the
                // login name, and goes on to changing the account name.
                case 4:
                    startUpdateAccountName();
                    return;
                // Request 5 returns from the safe-question check started from the bound-account
                // row, and goes on to setting the safe mail or phone.
                case 5:
                    startSetSafemail();
                    return;
                // The pre-account binding screen returned OK, so this screen closes.
                case 8:
                    finish();
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * Returns null on any failure while opening, decoding or closing, since every exception is
     * caught and printed instead of thrown.
     */
    private Bitmap decodeBitmap(Uri imageUri) {
        InputStream inputStream;
        Bitmap bitmap = null;
        try {
            inputStream = getContentResolver().openInputStream(imageUri);
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /** Encodes the bitmap as JPEG and returns it as Base64 text, or null on failure. */
    static String bitmapToBase64(Bitmap bitmap) {
        String encoded = null;
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 100 keeps full JPEG quality. Base64.DEFAULT inserts line breaks into
                // the output.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
                // every byte written before the close.
                encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.flush();
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return encoded;
    }

    /**
     * Sends the image at the given uri to the system crop action and asks for a square 200 by 200
     * JPEG written to this.uri; because return-data is false, the result comes back in that file
     * and not in the intent extras.
     */
    private void startCrop(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            if (Build.VERSION.SDK_INT >= 21) {
                // The grant flags let the crop app read the input uri given as the intent data.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("return-data", false);
            intent.putExtra("output", this.uri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // Let every crop handler write to the output uri
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // The intent's grant flags cover only its data uri, so the output uri in the extras
            // needs an explicit grant for each package that can handle the crop.
            Iterator<ResolveInfo> it = resInfoList.iterator();
            while (it.hasNext()) {
                ResolveInfo resolveInfo = it.next();
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, this.uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // Request code 3 is handled in onActivityResult by decoding this.uri and uploading it.
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            e.printStackTrace();
            if (this.cropFile.exists()) {
                this.cropFile.delete();
            }
        }
    }

    /**
     * Replaces the target file with the full content of the uri, read in 1 KiB pieces until read
     * returns 0 or less; Exceptions are swallowed, so a failed copy leaves a partial or empty
     * file.
     */
    private void copyUriToFile(File file, Uri uri) {
        InputStream inputStream = null;
        OutputStream fileOutputStream = null;
        try {
            try {
                if (file.exists()) {
                    file.delete();
                }
                // The file is recreated empty before writing, so an old photo cannot remain in it.
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);
                inputStream = getContentResolver().openInputStream(uri);
                byte[] buffer = new byte[1024];
                // When the resolver returns no stream, nothing is copied and the file stays empty.
                if (inputStream != null && inputStream != null) {
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.close();
                    inputStream.close();
                }
                // The second close has no effect on streams already closed in the loop's path; its
                // errors are ignored.
                try {
                    fileOutputStream.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception closeException) {
                }
            }
        } catch (Throwable throwable) {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
            // Both inner blocks catch every Exception, so what is thrown again here is unchecked
            // and needs no throws clause.
            throw throwable;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        int login = AppUtils.isUserAppPackage(this) ? com.lenovo.lsf.lenovoid.userauth.LegacySession.getLoginStatus(this) : com.lenovo.lsf.lenovoid.userauth.LegacySession.getLoginStatus(this);
        if (login == 1) {
            Logger.info("BaseActivity", "not login, close the activity");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("AccountInfoActivity", "onResume");
        // Registration happens only once, because the receiver field stays set until onDestroy.
        if (this.closeSdkReceiver == null) {
            this.closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.closeSdkReceiver, filter);
        }
        if (AppUtils.isUserAppPackage(this)) {
            this.curAccountName = com.lenovo.lsf.lenovoid.userauth.LegacySession.getUserName(this);
        } else {
            this.curAccountName = com.lenovo.lsf.lenovoid.userauth.LegacySession.getUserName(this);
        }
        // Without a user name the screen closes before any view is bound or any task starts.
        if (this.curAccountName == null) {
            Logger.info("AccountInfoActivity", "curAccountName == null");
            finish();
            return;
        }
        this.settings_activity_title_back = (ImageButton) findViewById(getViewId("base_title_imb"));
        this.settings_activity_title_back.setOnClickListener(this);
        this.safeRate = (TextView) findViewById(getViewId("tv_account_saferate"));
        this.safeRateTips = (TextView) findViewById(getViewId("tv_account_saferate_tips"));
        this.h5InfoText = (TextView) findViewById(getViewId("tv_account_h5_info"));
        this.h5InfoText.setOnClickListener(this);
        this.updatePreperty = (RelativeLayout) findViewById(getViewId("rl_account_safe"));
        this.accountLogo = (ImageView) findViewById(com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifierRaw(this, "id", "account_logo"));
        this.accountLogo.setOnClickListener(this);
        this.userAlias = (TextView) findViewById(getViewId("tv_alias"));
        this.account = (TextView) findViewById(getViewId("tv_account"));
        this.account.setText(this.curAccountName);
        this.activationTextView = (TextView) findViewById(getViewId("btn_activate"));
        this.activationTextView.setOnClickListener(this);
        this.realnamePreperty_rl = (RelativeLayout) findViewById(getViewId("rl_info_realname"));
        this.realnamePreperty_rl.setOnClickListener(this);
        this.realnamePreperty_tv = (TextView) findViewById(getViewId("tv_realname_subtitle"));
        this.realnameState = (TextView) findViewById(getViewId("tv_realname_state"));
        this.updateSafeMail_rl = (RelativeLayout) findViewById(getViewId("rl_info_safemail"));
        this.updateSafeMail_rl.setOnClickListener(this);
        this.updateSafeMail_tv = (TextView) findViewById(getViewId("tv_safemail_subtitle"));
        this.safeMailState = (TextView) findViewById(getViewId("tv_safemail_state"));
        this.updateSafePhone_rl = (RelativeLayout) findViewById(getViewId("rl_info_safephone"));
        this.updateSafePhone_rl.setOnClickListener(this);
        this.updateSafePhone_tv = (TextView) findViewById(getViewId("tv_safephone_subtitle"));
        this.safePhoneState = (TextView) findViewById(getViewId("tv_safephone_state"));
        this.updatepsw_rl = (RelativeLayout) findViewById(getViewId("rl_info_changepwd"));
        this.updatepsw_rl.setOnClickListener(this);
        this.updatepsw_tv = (TextView) findViewById(getViewId("tv_changepwd_subtitle"));
        this.changePwdState = (TextView) findViewById(getViewId("tv_changpwd_state"));
        this.guardLayout = (RelativeLayout) findViewById(getViewId("rl_info_guard"));
        this.guardLayout.setOnClickListener(this);
        this.guardHighlight = (TextView) findViewById(getViewId("tv_guard_highlight"));
        this.guardState = (TextView) findViewById(getViewId("tv_guard_state"));
        this.updateSafequestion_rl = (RelativeLayout) findViewById(getViewId("rl_info_morethings"));
        this.updateSafequestion_rl.setOnClickListener(this);
        this.btn_logout = (Button) findViewById(getViewId("bt_logout"));
        this.btn_logout.setOnClickListener(this);
        // Outside the oversea style with phone login on, the mail row is hidden when mail login is
        // off; in the oversea style, or with phone login off, the real-name and phone rows are
        // hidden.
        if (!IdConfig.isOverseaStyle(this) && this.loginConfig.login_coo_phone) {
            if (!this.loginConfig.login_coo_mail) {
                this.updateSafeMail_rl.setVisibility(View.GONE);
            }
        } else {
            this.realnamePreperty_rl.setVisibility(View.GONE);
            this.updateSafePhone_rl.setVisibility(View.GONE);
        }
        // With both phone and mail login off, both rows are shown again, overriding the step
        // above: in the oversea style with both flags false, the mail and phone rows stay visible
        // and only the real-name row stays hidden.
        if (!this.loginConfig.login_coo_phone && !this.loginConfig.login_coo_mail) {
            this.updateSafeMail_rl.setVisibility(View.VISIBLE);
            this.updateSafePhone_rl.setVisibility(View.VISIBLE);
        }
        // In the oversea style the guard row and the safety-rate area are hidden, and the tasks
        // that fill them are skipped below.
        if (IdConfig.isOverseaStyle(this)) {
            this.guardLayout.setVisibility(View.GONE);
            this.updatePreperty.setVisibility(View.GONE);
        }
        // Without network the screen shows only what was bound above; no task starts, and the
        // cached nickname and avatar are not shown either.
        if (!com.lenovo.lsf.lenovoid.utility.NetworkUtils.isNetworkAvailable(this)) {
            com.lenovo.lsf.lenovoid.utility.MessageUtils.showNetworkError(this);
            return;
        }
        // Each task is started only while its field is null, so repeated onResume calls do not
        // start duplicate requests. Each task clears its field when it finishes, so a return to
        // this screen loads again.
        if (!com.lenovo.lsf.lenovoid.utility.IdConfig.isOverseaStyle(this) && this.userDetailTask == null) {
            this.userDetailTask = new UserDetailTask(this);
            this.userDetailTask.execute(new Void[0]);
        }
        // InfoLoadTask may open the binding screen with request 8, which closes this one on
        // success.
        if (!com.lenovo.lsf.lenovoid.utility.IdConfig.isOverseaStyle(this) && this.infoLoadTask == null) {
            this.infoLoadTask = new InfoLoadTask(this);
            this.infoLoadTask.execute(new Void[0]);
        }
        if (!com.lenovo.lsf.lenovoid.utility.IdConfig.isOverseaStyle(this) && this.safeInfoTask == null) {
            this.safeInfoTask = new SafeInfoTask(this);
            this.safeInfoTask.execute(new Void[0]);
        }
        // The avatar saved on disk is shown first, from a background thread; PictureTask below
        // replaces it with the server's image when that arrives.
        if (this.showUki) {
            loadCachePortrait();
        }
        this.prefStore = new com.lenovo.lsf.lenovoid.utility.PrefStore(this);
        String userId = com.lenovo.lsf.lenovoid.userauth.LegacySession.getUserId(this);
        // The cached nickname and the user id it belongs to are written together by StatusTask.
        String cachedUserId = this.prefStore.getValue("Userid", "");
        String cachedNickName = this.prefStore.getValue("nick_name", "");
        // Show the cached nick name only if it belongs to the current user
        if (!TextUtils.isEmpty(cachedNickName) && !TextUtils.isEmpty(userId) && userId.equals(cachedUserId)) {
            this.userAlias.setText(cachedNickName);
        }
        // InfoTask runs in every region, since it fills the mail and phone rows and the activation
        // button.
        if (this.infoTask == null) {
            this.infoTask = new InfoTask(this);
            this.infoTask.execute(new Void[0]);
        }
        if (this.statusTask == null && this.showUki) {
            this.statusTask = new StatusTask(this);
            this.statusTask.execute(new Void[0]);
        }
        if (this.pictureTask == null && this.showUki) {
            this.pictureTask = new PictureTask(this);
            this.pictureTask.execute(new Void[0]);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (this.infoTask != null) {
                this.infoTask.cancel(true);
                this.infoTask = null;
            }
            if (this.statusTask != null) {
                this.statusTask.cancel(true);
                this.statusTask = null;
            }
            if (this.pictureTask != null) {
                this.pictureTask.cancel(true);
                this.pictureTask = null;
            }
            if (this.infoLoadTask != null) {
                this.infoLoadTask.cancel(true);
                this.infoLoadTask = null;
            }
            if (this.safeInfoTask != null) {
                this.safeInfoTask.cancel(true);
                this.safeInfoTask = null;
            }
            if (this.userDetailTask != null) {
                this.userDetailTask.cancel(true);
                this.userDetailTask = null;
            }
            if (this.avatarUploadTask != null) {
                this.avatarUploadTask.cancel(true);
                this.avatarUploadTask = null;
            }
            if (this.logoutTask != null) {
                this.logoutTask.cancel(true);
                this.logoutTask = null;
            }
            if (this.closeSdkReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.closeSdkReceiver);
            }
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * Reads the saved avatar on a plain thread, because loading from disk must not block the main
     * thread; PortraitLoader posts the result back to it.
     */
    final void loadCachePortrait() {
        Logger.debug("AccountInfoActivity", "loadCachePortrait");
        new Thread(new PortraitLoader(this)).start();
    }

    @Override
    public void onClick(View view) {
        // Debounce: with lastClickTime at 1000, a click at 1300 gives 300, is dropped and leaves
        // lastClickTime at 1000; a click at 1600 gives 600 and is accepted.
        boolean tooSoon;
        long now = System.currentTimeMillis();
        // Math.abs keeps the difference positive when the clock has moved backwards.
        long diff = Math.abs(now - this.lastClickTime);
        // Ignore clicks that follow the previous one within 500 ms
        if (diff < 500) {
            tooSoon = true;
        } else {
            this.lastClickTime = now;
            tooSoon = false;
        }
        if (!tooSoon && !isFinishing()) {
            int id = view.getId();
            // The back button works offline; every other action below needs network.
            if (id == getViewId("base_title_imb")) {
                finish();
                return;
            }
            if (!com.lenovo.lsf.lenovoid.utility.NetworkUtils.isNetworkAvailable(this)) {
                com.lenovo.lsf.lenovoid.utility.MessageUtils.showNetworkError(this);
                return;
            }
            if (id == getViewId("tv_account_h5_info")) {
                Intent h5Intent = new Intent(this, AccountH5InfoActivity.class);
                startActivity(h5Intent);
                return;
            }
            // The row's action depends on whether the login name contains "@". For a phone-named
            // account, InfoTask shows the login name in this row, so the tap leads to changing the
            // account name: through the safe questions (request 4) when they exist, otherwise
            // through the password guide, and directly in the oversea style.
            if (id == getViewId("rl_info_safephone")) {
                if (!this.curAccountName.contains("@")) {
                    if (!IdConfig.isOverseaStyle(this)) {
                        if (this.hasSafeQuestion) {
                            startSafeQuestion(4);
                            return;
                        }
                        startPwdGuide();
                        return;
                    }
                    startUpdateAccountName();
                    return;
                }
                // For a mail-named account this row shows the bound account, so the tap leads to
                // setting it: through the safe questions (request 5), the password guide, or
                // directly in the oversea style.
                if (!IdConfig.isOverseaStyle(this)) {
                    if (this.hasSafeQuestion) {
                        startSafeQuestion(5);
                        return;
                    }
                    startPwdGuide();
                    return;
                }
                startSetSafemail();
                return;
            }
            // Mirror of the phone row with the "@" test reversed: for a mail-named account this
            // row holds the login name and leads to the account-name change.
            if (id == getViewId("rl_info_safemail")) {
                if (this.curAccountName.contains("@")) {
                    if (!IdConfig.isOverseaStyle(this)) {
                        if (this.hasSafeQuestion) {
                            startSafeQuestion(4);
                            return;
                        }
                        startPwdGuide();
                        return;
                    }
                    startUpdateAccountName();
                    return;
                }
                if (!IdConfig.isOverseaStyle(this)) {
                    if (this.hasSafeQuestion) {
                        startSafeQuestion(5);
                        return;
                    }
                    startPwdGuide();
                    return;
                }
                startSetSafemail();
                return;
            }
            if (id == getViewId("rl_info_changepwd")) {
                Intent intent = new Intent(this, ChangePasswordFirstActivity.class);
                // Single top, so a second tap does not stack another copy of the target screen.
                // The same flag is used for the other account screens below.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The password screen gets the current account with account switching turned off.
                intent.putExtra("disable_account_change", true);
                intent.putExtra("current_account", this.curAccountName);
                startActivity(intent);
                return;
            }
            if (id == getViewId("rl_info_realname")) {
                // realnameVerified stays false until UserDetailTask answers, so an early tap opens
                // the real-name screen.
                if (this.realnameVerified) {
                    MessageUtils.showErrorMessage(this, "realname_already");
                    return;
                }
                Intent intent2 = new Intent(this, RealnameAuthActivity.class);
                startActivity(intent2);
                return;
            }
            if (view.getId() == getViewId("rl_info_guard")) {
                Intent intent3 = new Intent(this, IdAuthActivty.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent3.putExtra("current_account", this.curAccountName);
                // The bound account name is passed only when InfoTask has already loaded it.
                if (this.userAccount != null && this.userAccount.getBindAccountInfo() != null) {
                    intent3.putExtra("subUname", this.userAccount.getBindAccountInfo().getAccountName());
                }
                startActivity(intent3);
                return;
            }
            if (view.getId() != getViewId("rl_info_morethings")) {
                if (view.getId() == getViewId("bt_logout")) {
                    int message = getStringId("logout_are_you_sure_logout_lenovo_account");
                    int okStr = getStringId("lenovouser_btn_ok");
                    int cancelStr = getStringId("lenovouser_btn_cancel");
                    // LogoutListener starts the logout from the dialog's confirm button.
                    AlertDialogHelper.showDialog(this, "myaccount_string_logout", message, okStr, cancelStr, true, new LogoutListener(this));
                    return;
                }
                // An empty account name and a missing network each end in a toast; otherwise an
                // e-mail-like name opens the mail activation and any other name the phone
                // activation.
                if (view.getId() == com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifierRaw(this, "id", "btn_activate")) {
                    boolean canActivate = false;
                    if (TextUtils.isEmpty(this.curAccountName)) {
                        MessageUtils.showToast(this, "lenovouser_login_error7");
                    } else if (!com.lenovo.lsf.lenovoid.utility.NetworkUtils.isNetworkAvailable(this)) {
                        MessageUtils.showToast(this, "lenovouser_register_sendfailure");
                    } else {
                        canActivate = true;
                    }
                    if (canActivate) {
                        if (AppUtils.isEmail(this.curAccountName)) {
                            Intent intent4 = new Intent(this, ActivationbyMailActivity.class);
                            intent4.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent4.putExtra("current_account", this.curAccountName);
                            startActivity(intent4);
                            return;
                        }
                        Intent intent5 = new Intent(this, ActivationbyPhoneActivity.class);
                        intent5.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent5.putExtra("current_account", this.curAccountName);
                        startActivity(intent5);
                        return;
                    }
                    return;
                }
                if (view.getId() == com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifierRaw(this, "id", "account_logo")) {
                    // The picker dialog is built from its own layout; its camera and gallery
                    // entries use this activity as their click listener, so their taps come back
                    // into onClick.
                    if (this.showUki) {
                        View pickerView = getLayoutInflater().inflate(com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifier(this, "layout", "avatar_get_picture"), null);
                        View cameraView = pickerView.findViewById(com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifierRaw(this, "id", "camera_info"));
                        View galleryView = pickerView.findViewById(com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifierRaw(this, "id", "gallery_info"));
                        // On devices without a camera feature the camera entry is hidden, so only
                        // the gallery can be picked.
                        if (!getPackageManager().hasSystemFeature("android.hardware.camera")) {
                            cameraView.setVisibility(View.GONE);
                        } else {
                            cameraView.setOnClickListener(this);
                        }
                        galleryView.setOnClickListener(this);
                        int cancelStr = com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifier(this, "string", "login_entrance_onekey_logining_dialog_cancle");
                        AlertDialogHelper.show(this, "lenovo_avatar", -1, pickerView, -1, cancelStr, false, null, false);
                        return;
                    }
                    return;
                }
                // The picker dialog is closed before anything else, so it does not stay over the
                // camera or the permission prompt.
                if (view.getId() == com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifierRaw(this, "id", "camera_info")) {
                    AlertDialogHelper.dismiss();
                    // From API 23 the camera permission is requested at runtime; the camera opens
                    // at once only when it is already granted, and otherwise
                    // onRequestPermissionsResult opens it.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{"android.permission.CAMERA"}, this.cameraRequestCode);
                            return;
                        } else {
                            openCamera();
                            return;
                        }
                    }
                    openCamera();
                    return;
                }
                // The gallery picker returns under request code 2; when no activity can handle it,
                // the gallery_failure toast is shown, and the picker dialog is dismissed in both
                // cases.
                if (view.getId() == com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifierRaw(this, "id", "gallery_info")) {
                    try {
                        Intent intent6 = new Intent("android.intent.action.PICK", null);
                        intent6.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent6, 2);
                    } catch (Exception e) {
                        Toast.makeText(this, com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifier(this, "string", "gallery_failure"), Toast.LENGTH_SHORT).show();
                    }
                    AlertDialogHelper.dismiss();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.cameraRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
                return;
            }
            int message = getStringId("no_such_permission_camera");
            int okStr = getStringId("lenovouser_btn_ok");
            AlertDialogHelper.show(this, null, message, null, -1, okStr, true, null, true);
            return;
        }
        // Other request codes go to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The request code, 4 or 5, decides what onActivityResult does after the safe questions are
     * answered with OK.
     */
    private void startSafeQuestion(int requestCode) {
        Intent safeInfoIntent = new Intent(this, SafeQuestionActivity.class);
        safeInfoIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        safeInfoIntent.putExtra("current_account", this.curAccountName);
        // The "modify" flag is passed as true on every call of this method.
        safeInfoIntent.putExtra("modify", true);
        startActivityForResult(safeInfoIntent, requestCode);
    }

    private void startUpdateAccountName() {
        Intent intent = new Intent(this, UpdateAccountNameActivityStepSecond.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("current_account", this.curAccountName);
        startActivity(intent);
    }

    private void startPwdGuide() {
        Intent intent = new Intent(this, PwdGuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("current_account", this.curAccountName);
        // The bound account name is passed only when InfoTask has already loaded it.
        if (this.userAccount != null && this.userAccount.getBindAccountInfo() != null) {
            intent.putExtra("subUname", this.userAccount.getBindAccountInfo().getAccountName());
        }
        startActivity(intent);
    }

    /**
     * Before InfoTask has loaded the account, nothing opens; a new InfoTask starts only when no
     * binding is known and none is running, and the user has to tap again once it finishes.
     */
    private void startSetSafemail() {
        String subUname;
        if (this.userAccount == null) {
            if (!this.hasSecurityBinding && this.infoTask == null) {
                this.infoTask = new InfoTask(this);
                this.infoTask.execute(new Void[0]);
                return;
            }
            return;
        }
        boolean isBind = false;
        // An account counts as bound only when its bind info carries a non-empty name; otherwise a
        // null name and false are passed.
        if (this.userAccount.getBindAccountInfo() == null || TextUtils.isEmpty(this.userAccount.getBindAccountInfo().getAccountName())) {
            subUname = null;
        } else {
            isBind = true;
            subUname = this.userAccount.getBindAccountInfo().getAccountName();
        }
        Intent setSafeMailIntent = new Intent(this, SetSafemailOrBindPhoneNumActivity.class);
        setSafeMailIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setSafeMailIntent.putExtra("current_account", this.curAccountName);
        setSafeMailIntent.putExtra("isBindDeputyAccount", isBind);
        setSafeMailIntent.putExtra("bindAccountName", subUname);
        // toSet is decided from the text InfoTask wrote into the rows: it is true when either row
        // shows the unbind string.
        if (this.safeMailState.getText().toString().trim().equals(getString(getStringId("info_unbind"))) || this.safePhoneState.getText().toString().trim().equals(getString(getStringId("info_unbind")))) {
            setSafeMailIntent.putExtra("toSet", true);
        }
        startActivity(setSafeMailIntent);
    }

    /**
     * Failures while starting the login screen are printed only; the caller goes on, and InfoTask
     * closes this screen right after calling it.
     */
    static void startPsLogin(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, PsLoginActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both flags set gives the strong text, neither gives the weak text, exactly one gives the
     * normal text. InfoTask and SafeInfoTask both call this, so until the second one answers its
     * flag counts as false.
     */
    void refreshSafeRate() {
        if (this.hasSecurityBinding && this.hasSafeQuestion) {
            this.safeRate.setText(getStringId("info_rate_strong"));
            this.safeRateTips.setText(getStringId("info_rate_strong_tip"));
            return;
        }
        if (!this.hasSecurityBinding && !this.hasSafeQuestion) {
            this.safeRate.setText(getStringId("info_rate_weak"));
            this.safeRateTips.setText(getStringId("info_rate_weak_tip"));
            return;
        }
        this.safeRate.setText(getStringId("info_rate_normal"));
        this.safeRateTips.setText(getStringId("info_rate_normal_tip"));
    }

    /**
     * Request code 8: when the binding screen returns OK, onActivityResult closes this screen.
     */
    void startPreAccountBinding(String thirdPartyName, String halfName, String appkey) {
        Intent intent = new Intent(this, PreAccountBindingActivity.class);
        intent.putExtra("rid", "id_example.vendor.example");
        intent.putExtra("thirdPartyName", thirdPartyName);
        intent.putExtra("halfName", halfName);
        intent.putExtra("appkey", appkey);
        startActivityForResult(intent, 8);
    }

    /**
     * A service ticket of the signed-in account for the realm given to init, as the SDK asks for
     * profile values; an error code when there is none.
     */
    static String serviceTicket(Context context) {
        return UserAuthManager.getStData(context, UserAuthManager.getClientId());
    }

    /**
     * Must run on the main thread; PictureTask calls it from onPostExecute and PortraitLoader
     * through runOnUiThread.
     */
    final void showPortrait(Bitmap bitmap) {
        this.accountLogo.setImageDrawable(new CircleDrawable(bitmap, AppUtils.dp2px(this, 44.0f)));
    }

    // The account as the owner of the login ticket: the safe mail or phone bound to it and
    // whether it is activated. When the server no longer knows the ticket, or there is none, the
    // login screen opens in place of this one.
    static final class InfoTask extends AsyncTask<Void, Void, UserAccount> {
        /**
         * Each task holds the activity directly and writes its fields and views in onPostExecute.
         */
        final AccountInfoActivity activity;

        InfoTask(AccountInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        protected UserAccount doInBackground(Void... params) {
            // Looks the account up by the stored login ticket and the current account name; the
            // result carries an error remark instead of throwing.
            return PassportApi.getUserInfoByTgt(activity, activity.curAccountName, null);
        }

        @Override
        protected void onPostExecute(UserAccount account) {
            // The field is cleared first, so that onResume or startSetSafemail can start a new
            // lookup even when this one ends early below.
            activity.infoTask = null;
            // For these two remarks the login screen opens and this screen closes.
            if ("USS-C0202".equals(account.getRemark()) || "USS-0120".equals(account.getRemark())) {
                startPsLogin(activity);
                activity.finish();
                return;
            }
            // Any other remark ends the update, leaving the rows and flags as they were.
            if (account.getRemark() != null) {
                return;
            }
            activity.userAccount = account;
            String bound = account.getBindAccountInfo() == null ? null
                    : account.getBindAccountInfo().getAccountName();
            // A missing bind info and an empty bound name both count as unbound.
            activity.hasSecurityBinding = !TextUtils.isEmpty(bound);
            // The row of the login name's kind shows the login name, the other row the bound account
            String other = activity.hasSecurityBinding ? bound
                    : activity.getString(activity.getStringId("info_unbind"));
            // For a mail login such as "name@mail", the mail row shows that name and the phone row
            // the bound account, or the unbind text when there is none; for a phone login the rows
            // are swapped.
            boolean mail = activity.curAccountName.contains("@");
            activity.safeMailState.setText(mail ? activity.curAccountName : other);
            activity.safePhoneState.setText(mail ? other : activity.curAccountName);
            // The activation button shows only while the account is not verified.
            activity.activationTextView.setVisibility(account.isVerified() ? View.GONE : View.VISIBLE);
            activity.refreshSafeRate();
        }
    }

    // Whether the real name is verified, and the phone it was verified with
    static final class UserDetailTask extends AsyncTask<Void, Void, String> {
        final AccountInfoActivity activity;

        UserDetailTask(AccountInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            // When getting the ticket fails, the ticket value itself is the error code, recognised
            // by AppUtils.isUss, and it is returned without any network call.
            String st = serviceTicket(activity);
            return AppUtils.isUss(st) ? st : PassportApi.ifUserAuthenticated(activity,
                    UserAuthManager.getClientId(), st);
        }

        @Override
        protected void onPostExecute(String result) {
            // Error results, told apart by the "USS" prefix, leave the real-name row and flag
            // unchanged.
            activity.userDetailTask = null;
            if (result.startsWith("USS")) {
                return;
            }
            // The answer is a flag and a phone number around the first underscore: "1_" followed
            // by a number shows that number, "1_" alone shows the done text, and a flag other than
            // "1" shows the none text.
            int split = result.indexOf('_');
            activity.realnameVerified = "1".equals(result.substring(0, split));
            String mobile = result.substring(split + 1);
            if (!activity.realnameVerified) {
                activity.realnameState.setText(activity.getStringId("info_realname_none"));
            } else if (mobile.length() > 0) {
                activity.realnameState.setText(mobile);
            } else {
                activity.realnameState.setText(activity.getStringId("info_realname_done"));
            }
        }
    }

    // The extra account facts; a third-party account not yet bound to a phone or e-mail ("half")
    // is sent to the binding screens
    static final class InfoLoadTask extends AsyncTask<Void, Void, UserExtraInfo> {
        final AccountInfoActivity activity;

        InfoLoadTask(AccountInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        protected UserExtraInfo doInBackground(Void... params) {
            // A ticket error is wrapped in an empty UserExtraInfo, so onPostExecute sees it as an
            // error code and does nothing.
            String st = serviceTicket(activity);
            if (AppUtils.isUss(st)) {
                UserExtraInfo info = new UserExtraInfo();
                info.setErrorCode(st);
                return info;
            }
            return PassportApi.getUserExtraInfo(activity, UserAuthManager.getClientId(), st);
        }

        @Override
        protected void onPostExecute(UserExtraInfo info) {
            activity.infoLoadTask = null;
            // Only an answer without an error code whose isHalf is exactly "true" starts the
            // binding screen.
            if (info.getErrorCode() == null && "true".equals(info.getIsHalf())) {
                activity.startPreAccountBinding(info.getThirdPartyName(), info.getUserName(),
                        info.getAppkey());
            }
        }
    }

    // Whether the account has safe questions: the guard row and the safety rate
    static final class SafeInfoTask extends AsyncTask<Void, Void, String> {
        final AccountInfoActivity activity;

        SafeInfoTask(AccountInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            // A ticket error is returned as the status, and its "USS" prefix makes onPostExecute
            // return without changes.
            String st = serviceTicket(activity);
            return AppUtils.isUss(st) ? st : PassportApi.hasSafeQuestion(activity,
                    UserAuthManager.getClientId(), st);
        }

        @Override
        protected void onPostExecute(String status) {
            activity.safeInfoTask = null;
            if (status.startsWith("USS")) {
                return;
            }
            // Only "1" counts as having safe questions; any other non-error answer shows the unset
            // text and the highlight.
            activity.hasSafeQuestion = "1".equals(status);
            activity.guardState.setText(activity.getStringId(activity.hasSafeQuestion
                    ? "info_guard_set" : "info_guard_unset"));
            activity.guardHighlight.setVisibility(activity.hasSafeQuestion ? View.GONE : View.VISIBLE);
            activity.refreshSafeRate();
        }
    }

    // The nickname; it is kept with the user id so the next visit shows it at once
    static final class StatusTask extends AsyncTask<Void, Void, UkiResult> {
        final AccountInfoActivity activity;

        StatusTask(AccountInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        protected UkiResult doInBackground(Void... params) {
            // A ticket error is wrapped in a result with that error, so the nickname and the cache
            // stay unchanged.
            String st = serviceTicket(activity);
            if (AppUtils.isUss(st)) {
                UkiResult result = new UkiResult();
                result.setError(st);
                return result;
            }
            return PassportApi.getUkiUserInfo(activity, UserAuthManager.getClientId(), st);
        }

        @Override
        protected void onPostExecute(UkiResult result) {
            activity.statusTask = null;
            if (result.getError() != null) {
                return;
            }
            activity.userAlias.setText(result.getNickname());
            // The user id is saved with the nickname, so the next onResume shows the cached
            // nickname only to that same user.
            activity.prefStore.saveValue("Userid", LegacySession.getUserId(activity));
            activity.prefStore.saveValue("nick_name", result.getNickname());
        }
    }

    // The avatar from the server, kept on disk for the next visit
    static final class PictureTask extends AsyncTask<Void, Void, Bitmap> {
        final AccountInfoActivity activity;

        PictureTask(AccountInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // No ticket means no server avatar; the cached or current image stays.
            String st = serviceTicket(activity);
            if (AppUtils.isUss(st)) {
                return null;
            }
            KeyValueHolder image = PassportApi.getUkiImageInfo(activity, UserAuthManager.getClientId(), st);
            // A non-null key marks an error; the value is where the image is downloaded from.
            if (image.getKey() != null || image.getValue() == null) {
                return null;
            }
            Bitmap bitmap = AppUtils.downloadBitmap(image.getValue());
            // The image is saved under the account name, where PortraitLoader reads it on the next
            // visit.
            AppUtils.saveBitmap(activity, bitmap, activity.curAccountName);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            activity.pictureTask = null;
            // A null bitmap, from any error above, keeps whatever image is showing.
            if (bitmap != null) {
                activity.showPortrait(bitmap);
            }
        }
    }

    // Uploads the cropped avatar; once the server has it, it is shown and kept on disk
    static final class AvatarUploadTask extends AsyncTask<Bitmap, Void, String> {
        final AccountInfoActivity activity;

        AvatarUploadTask(AccountInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            // A ticket error is returned as the result, so the user sees its message and nothing
            // is uploaded.
            String st = serviceTicket(activity);
            if (AppUtils.isUss(st)) {
                return st;
            }
            // The scaled bitmap is sent as Base64 JPEG text; a null key in the answer means the
            // upload succeeded.
            KeyValueHolder result = PassportApi.uploadUkiImage(activity, UserAuthManager.getClientId(),
                    st, bitmapToBase64(bitmaps[0]));
            if (result.getKey() == null) {
                // Saved on disk only after a successful upload, under the account name, so the
                // next visit's cached avatar matches the server.
                AppUtils.saveBitmap(activity, bitmaps[0], activity.curAccountName);
            }
            return result.getKey();
        }

        @Override
        protected void onPostExecute(String error) {
            activity.avatarUploadTask = null;
            // A null key means success, and the round image built before the upload replaces the
            // current avatar.
            if (error == null) {
                activity.accountLogo.setImageDrawable(activity.roundedAvatar);
                return;
            }
            // The message is looked up from the error code with its first five characters dropped.
            Toast.makeText(activity, ErrorManager.getInstance().resolveErrorMessage(activity,
                    error.substring(5)), Toast.LENGTH_LONG).show();
        }
    }

    // The logout: the server drops the login ticket, the local session is cleared, the screen closes
    static final class LogoutTask extends AsyncTask<Void, Void, Void> {
        final AccountInfoActivity activity;

        LogoutTask(AccountInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The session is cleared on the background thread; the screen closes only after that
            // finishes.
            UserAuthManager.getInstance().clearSession(activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity.logoutTask = null;
            activity.finish();
        }
    }

    // The avatar kept on disk, shown before the server's answer comes
    static final class PortraitLoader implements Runnable {
        final AccountInfoActivity activity;

        PortraitLoader(AccountInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Reads the avatar saved under the current account name; a null result, such as no
            // saved file, leaves the screen as it is.
            final Bitmap bitmap = AppUtils.loadBitmap(activity, activity.curAccountName);
            if (bitmap != null) {
                // Views may only be changed on the main thread, so the bitmap is posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showPortrait(bitmap);
                    }
                });
            }
        }
    }

    // The logout confirmation: its OK button reports onFailure (PositiveClickListener)
    static final class LogoutListener implements ResultCallback {
        final AccountInfoActivity activity;

        LogoutListener(AccountInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure() {
            // Only one logout runs at a time, even when the dialog confirms twice.
            if (activity.logoutTask == null) {
                activity.logoutTask = new LogoutTask(activity);
                activity.logoutTask.execute();
            }
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onCancel() {
        }
    }
}
