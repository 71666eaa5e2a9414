/*
 * Static helpers that ask the package manager about two companion account packages and about this
 * app's manifest meta-data, plus small conversions for images, keys and account names. Several
 * checks build on each other: isContactEnabled, isAccountApiReady and getAccountPackage combine
 * isUserAppPackage, isUserAppEnabled, isAccountAppEnabled and the installed version code of the
 * second package. saveBitmap and loadBitmap share one path scheme under the app's files directory,
 * so a name saved by one is found by the other. Failures are mostly swallowed and reported as
 * null, false or 0.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.data.AccountDataStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class AppUtils {

    private static final String TAG = "Utility";

    /**
     * Returns the meta-data value through toString, so numeric or boolean entries come back as
     * text. A missing bundle, key or package, or any other exception, yields null.
     */
    public static String getMetaData(String metaName, Context context) {
        String metaData = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle == null) {
                return null;
            } else if (bundle.get(metaName) == null) {
                return null;
            } else {
                metaData = bundle.get(metaName).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "meta-data : DataName is not Found !");
        } catch (Exception e) {

        }
        return metaData;
    }

    /**
     * An app that is itself the first account package always gets false. Otherwise the first
     * package decides if it is installed and enabled. Failing that, the second package decides if
     * it is installed and enabled, unless its versionName starts with one of the three listed
     * prefixes. In both enabled cases a loaded settings bean overrides the default of true, and
     * any exception gives false.
     */
    public static boolean isContactEnabled(Context context) {

        boolean isEnabled = false;
        try {
            if (isUserAppPackage(context)) // 自己是账号服务本身
                return false;

            PackageInfo packageInfo = null;
            PackageManager pckMan = context.getPackageManager();

            try {
                // A missing package is only logged and leaves packageInfo null.
                packageInfo = pckMan.getPackageInfo("com.lenovo.lsf.user", PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.d(TAG, e.toString());
            }

            if (packageInfo != null) {
                if (packageInfo.applicationInfo.enabled) {
                    LenovoSetBean lenovoSetBean = LenovoSetLoader.load(context);
                    if (lenovoSetBean != null) {
                        return lenovoSetBean.is_contect_apk;
                    }
                    return true;
                }
            }

            try {
                // If this lookup throws, packageInfo keeps the first package's info, which is
                // disabled at this point, so the code below still returns false.
                packageInfo = pckMan.getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.d(TAG, e.toString());
            }

            if (packageInfo != null && packageInfo.applicationInfo.enabled) {
                if (packageInfo.versionName.startsWith("V3.5.") ||
                        packageInfo.versionName.startsWith("V4.0.0.") ||
                        packageInfo.versionName.startsWith("V4.0.5.")) {
                    return false;
                } else {
                    LenovoSetBean lenovoSetBean = LenovoSetLoader.load(context);
                    if (lenovoSetBean != null) {
                        return lenovoSetBean.is_contect_apk;
                    }
                    return true;
                }
            }

            // This is reached only when no checked package is both installed and enabled, so
            // isEnabled always ends up false here.
            if (packageInfo == null)
                isEnabled = false;
            else {
                isEnabled = packageInfo.applicationInfo.enabled;
            }
        }
        catch (Exception e)
        {
            isEnabled = false;
        }

        return isEnabled;
    }

    /**
     * Only installation matters, and a failed lookup counts as not installed.
     */
    public static boolean hasPushEngine(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.lenovo.leos.pushengine",
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo == null || packageInfo.packageName == null)
                return false;
            else
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same test as hasPushEngine, applied to a different package name.
     */
    public static boolean hasPushSetting(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    "com.lenovo.leos.pushsetting", PackageManager.GET_ACTIVITIES);
            if (packageInfo == null || packageInfo.packageName == null)
                return false;
            else
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Parses the bytes as an X.509 certificate and hashes part of the public key's toString text.
     * If the text has "modulus: ", the part after it up to the next newline is hashed; if it has
     * "modulus=", the part up to the next comma. Otherwise the whole string is hashed. A match at
     * index 0 counts as no match, and invalid certificate bytes give null.
     */
    public static String getPublicKeyMd5(byte[] key) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(
                    key));
            Key publicKey = cert.getPublicKey();
            String pk = publicKey.toString();
            int modulusIndex = pk.indexOf("modulus: ");
            if (modulusIndex > 0) {
                modulusIndex += "modulus: ".length();
                // len is the same index as the match above, so the cut ends at the first newline
                // after the label.
                int len = pk.indexOf("modulus:");
                pk = pk.substring(modulusIndex, pk.indexOf("\n", len));
            } else {
                modulusIndex = pk.indexOf("modulus=");
                if (modulusIndex > 0) {
                    modulusIndex += "modulus=".length();
                    int len = pk.indexOf("modulus=");
                    pk = pk.substring(modulusIndex, pk.indexOf(",", len));
                }
            }
            // md5 returns 16 hex characters, not the full 32.
            return md5(pk);
        } catch (CertificateException e) {
            Logger.d(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Only checks for an @ anywhere, so "a@" counts as an email and null does not.
     */
    public static boolean isEmail(String accountName) {
        return (accountName != null && accountName.indexOf("@") > -1);
    }

    /**
     * Null or empty counts as valid. Otherwise the first three characters must equal USS in any
     * letter case, so "uss123" is true.
     */
    public static boolean isUss(String uss) {
        if (TextUtils.isEmpty(uss)) {
            return true;
        } else {

            String head = uss.substring(0, 3);

            if (head.equalsIgnoreCase("USS")) {
                return true;
            } else {
                return false;
            }

        }
    }

    public static boolean isUserAppPackage(Context context) {
        return "com.lenovo.lsf.user"
                .equals(context.getPackageName());
    }

    /**
     * Hex-encodes the MD5 digest as two lowercase digits per byte, zero-padded so that 0x0A gives
     * "0a". It then keeps characters 8 to 23, the middle 16 of the 32 digits. It returns null if
     * MD5 or UTF-8 is unavailable.
     */
    private static String md5(String string) {
        byte[] hash;

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.d(TAG, e.getMessage());
        }
        if (md == null)
            return null;
        try {
            hash = md.digest(string.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            if ((hash[i] & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Long.toString(hash[i] & 0xFF, 16));
        }
        return hex.toString().substring(8, 24);
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     */
    public static int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel before truncation. 10dp at density 1.5 gives
        // 15.5, cast to 15; at density 1.75, 17.5 + 0.5 gives 18.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * True when the first account package is enabled, or when the second has a versionCode above
     * 4500000. getAccountVersionCode returns 0 when that package is absent or disabled, so the
     * threshold then fails. isAccountApiReadyCompat applies the identical test.
     */
    public static boolean isAccountApiReady(Context context) {
        if (isUserAppEnabled(context))
            return true;
        else if (getAccountVersionCode(context) > 4500000)
            return true;
        else
            return false;
    }

    public static boolean isAccountApiReadyCompat(Context context) {
        if (isUserAppEnabled(context))
            return true;
        else if (getAccountVersionCode(context) > 4500000)
            return true;
        else
            return false;
    }

    /**
     * Same as isAccountApiReady with the higher threshold 4721900, so a versionCode of 4600000
     * passes that test but not this one.
     */
    public static boolean isAccountApiV2Ready(Context context) {
        if (isUserAppEnabled(context))
            return true;
        else if (getAccountVersionCode(context) > 4721900)
            return true;
        else
            return false;
    }

    /**
     * Requires the package to be installed and enabled; a missing package yields false.
     */
    public static boolean isUserAppEnabled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    "com.lenovo.lsf.user",
					PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.applicationInfo.enabled) {
                return true;
            } else
                return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAccountAppEnabled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    "com.lenovo.lsf", PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.applicationInfo.enabled) {
                return true;
            } else
                return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The second string is returned only when this app is not the first package, the first package
     * is not enabled and the second is enabled. Every other case returns the first string.
     */
    public static String getAccountPackage(Context context) {
        return isUserAppPackage(context) ? "com.lenovo.lsf.user.account" :
                (isUserAppEnabled(context) ? "com.lenovo.lsf.user.account" :
                        isAccountAppEnabled(context) ? "com.lenovo.lsf.account" : "com.lenovo.lsf.user.account");
    }

    /**
     * 0 stands for both missing and disabled, so callers that compare against a positive threshold
     * treat either case as too old.
     */
    private static int getAccountVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    "com.lenovo.lsf", PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                if (!packageInfo.applicationInfo.enabled) {
                    return 0;
                } else {

                    return packageInfo.versionCode;
                }
            } else
                return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Returns without writing on a null bitmap or context, or when no files directory is
     * available. API 21 and up uses internal storage, and older releases use the app's external
     * files directory, which can be null when that storage is unavailable.
     */
    public static void saveBitmap(Context context, Bitmap bm, String picName) {
        if (bm == null || context == null) {
            return;
        }
        File picFile = null;
        File tempFile = null;
        OutputStream os = null;

        File fileDir;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fileDir = context.getFilesDir();
        } else {
            fileDir =  context.getExternalFilesDir(null);
        }

        if (fileDir == null) {
            return;
        }

        try {
            // The hidden subdirectory is created on demand, and an existing file of the same name
            // is replaced.
            tempFile = new File(fileDir.getPath() + "/.lenovo/");
            picFile = new File(fileDir.getPath() + "/.lenovo/" + picName + ".jpg");
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            if (picFile.exists()) {
                picFile.delete();
            }
            picFile.createNewFile();
            os = new FileOutputStream(picFile);
            // The data is PNG-encoded despite the .jpg suffix, and the platform ignores the
            // quality value for PNG. BitmapFactory reads the format from the data, so loadBitmap
            // still decodes it.
            bm.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Resolves the directory with the same API-level split as saveBitmap, so both must keep the
     * same rule and path. A missing file returns null, and decodeFile can return null for
     * unreadable data.
     */
    public static Bitmap loadBitmap(Context context, String picName) {

        if (context == null) {
            return null;
        }

        File fileDir;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fileDir = context.getFilesDir();
        } else {
            fileDir =  context.getExternalFilesDir(null);
        }

        if (fileDir == null) {
            return null;
        }

        File file = new File(fileDir.getPath() + "/.lenovo/" + picName
                + ".jpg");
        if (!file.exists()) {
            return null;
        } else {
            return BitmapFactory.decodeFile(fileDir.getPath() + "/.lenovo/" + picName
                    + ".jpg");
        }
    }

    /**
     * Blocking network call, so it must not run on the main thread. Any error yields null. The
     * stream is closed once the bitmap is decoded.
     */
    public static Bitmap downloadBitmap(String src) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(src);
            InputStream in = url.openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {

        }

        return bitmap;
    }

    /**
     * Returns 2 for names containing @ and 1 otherwise, including null.
     */
    public static int getAccountType(String userName) {
        int type = 1;
        if (AppUtils.isEmail(userName)) {
            type = 2;
        }
        return type;
    }

    /**
     * Reads the cached Signintype value for this user name; with no cached value the result is 0.
     */
    public static int getSignInType(Context context, String userName) {
        int ret = 0;
        String signInType = AccountDataStore.getInstance().getCachedValue(context, "Signintype", userName);
        if (signInType != null) {
            ret = Integer.valueOf(signInType);
        }
        return ret;
    }

	/**
	 * Maps four known provider names to codes 5, 6, 3 and 4, in the order tested; any other name
	 * gives 0. Matching is exact and case-sensitive.
	 */
	public static int getThirdPartyType(String thirdParty) {
        int type = 0;
		if (thirdParty.equals("google")) {
			type = 5;
		}
		else if(thirdParty.equals("facebook")) {
			type = 6;
		}
		else if(thirdParty.equals("sina")) {
			type = 3;
		}
		else if(thirdParty.equals("qqsns")) {
			type = 4;
		}
        return type;
	}
}
