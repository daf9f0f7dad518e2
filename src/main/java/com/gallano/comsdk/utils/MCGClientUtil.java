/*
 * Lazily created singleton that reads assets/syscfg.json and caches it, builds FileProvider URIs
 * under the app's external files dir, fetches the two agreement URLs over HTTP and opens the
 * package installer. Everything that touches assets or files goes through
 * UnityPlayer.currentActivity, so that activity must exist before init, getSysCfgValue or
 * handle_install2 is called. init loads the config first and then fixes imageUri. The agreement
 * fetch is a blocking network call that needs no activity.
 */
package com.gallano.comsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.gallano.comsdk.JoinPlatform.MCGClientUser;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * App helpers: syscfg.json values, the photo file, the agreement URLs and the update install.
 */
public class MCGClientUtil {
    private static final String TAG = "MCGClientUtil";
    /** Name of the update APK that the game downloads into the app's external files dir. */
    private static final String UPDATE_APK_NAME = "update.apk";
    /**
     * Used for both the connect timeout and the read timeout of the agreement request.
     */
    private static final int TIMEOUT_MS = 5000;

    private static MCGClientUtil _instance;

    /**
     * init turns this name into imageUri under the external files dir.
     */
    public String fileName = MCGClientUser.FILE_NAME;
    public Uri imageUri;
    private JSONObject sysCfg;

    /**
     * Synchronized so that two threads arriving on first use cannot create two instances.
     */
    public static synchronized MCGClientUtil getInstance() {
        if (_instance == null) {
            _instance = new MCGClientUtil();
        }
        return _instance;
    }

    public void init() {
        loadSysCfg();
        imageUri = getFileUri(fileName);
    }

    /**
     * The value of key in assets/syscfg.json, or def when the key is absent.
     */
    public String getSysCfgValue(String key, String def) {
        // Goes through loadSysCfg, so a call here can trigger the first load; when the file could
        // not be read or parsed, every key yields def.
        JSONObject cfg = loadSysCfg();
        return cfg == null ? def : cfg.optString(key, def);
    }

    private synchronized JSONObject loadSysCfg() {
        // A failed load leaves sysCfg null, so the next call reads the assets again instead of
        // keeping the failure.
        if (sysCfg == null) {
            try {
                sysCfg = new JSONObject(read(UnityPlayer.currentActivity.getAssets().open("syscfg.json")));
            } catch (IOException | JSONException e) {
                Log.e(TAG, "syscfg.json not loaded", e);
            }
        }
        return sysCfg;
    }

    public static class AgreementUrlResult {
        public boolean success;
        public String userAgreementUrl;
        public String privacyPolicyUrl;
    }

    /**
     * GET url?AgentID=..&PfNum=..; an OK reply is a JSON object with userAgreementUrl and
     * privacyPolicyUrl. Any failure gives success false.
     */
    public AgreementUrlResult getAgreementUrlsFromServer(String url, String agentId, String pfNum) {
        AgreementUrlResult result = new AgreementUrlResult();
        HttpURLConnection connection = null;
        try {
            // Both values are URL-encoded as UTF-8; for agentId 1001 and pfNum 7 the query is
            // AgentID=1001&PfNum=7, joined to url with ?, or with & when url already holds a
            // query.
            String query = "AgentID=" + URLEncoder.encode(agentId, "UTF-8") + "&PfNum=" + URLEncoder.encode(pfNum, "UTF-8");
            connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 leaves success false and both URL fields null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject reply = new JSONObject(read(connection.getInputStream()));
                result.userAgreementUrl = reply.optString("userAgreementUrl", "");
                result.privacyPolicyUrl = reply.optString("privacyPolicyUrl", "");
                // Success needs both URLs to be non-empty; a reply with only one still fills that
                // field but reports failure.
                result.success = !result.userAgreementUrl.isEmpty() && !result.privacyPolicyUrl.isEmpty();
            }
        } catch (IOException | JSONException e) {
            // Network and parse errors are logged and swallowed, so callers see only success
            // false.
            Log.w(TAG, "agreement URLs not fetched: " + e);
        } finally {
            if (connection != null) {
                // Runs on every path, including after an exception, so the connection is released.
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Opens the system installer for the update APK.
     */
    public void handle_install2() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer receives a content URI from getFileUri rather than a file path.
        intent.setDataAndType(getFileUri(UPDATE_APK_NAME), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start in its own task, and the read grant lets it open the
        // content URI that this app's FileProvider serves.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /** The FileProvider URI of a file in the app's external files dir. */
    private Uri getFileUri(String name) {
        Activity activity = UnityPlayer.currentActivity;
        File file = new File(activity.getExternalFilesDir(null), name);
        // The authority is the package name plus .fileprovider, which must match the provider
        // declared for the app; getUriForFile throws IllegalArgumentException for a file outside
        // the provider's configured paths.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decodes as UTF-8 only once the whole body is read, so multi-byte characters split
            // across chunks stay intact.
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading fails, so callers need not close it.
            in.close();
        }
    }
}
