/*
 * Startup screen. Once the INTERNET, WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE permissions are
 * settled, it fetches a version JSON and reads its codeURL. A folder under preloadPath derived
 * from codeURL marks a version that is already unpacked. If that folder is missing, the zip is
 * downloaded on a background thread into a folder derived from the game page URL, progress goes
 * through the handler, and the archive is unpacked in place. The no-response, bad-JSON,
 * download-failure, unzip-failure and success paths each end in enterGame, which starts
 * MainActivity with preloadPath and closes this screen.
 */
package com.eltator.qxzbazsy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.qxzbazsy.jni.JniTool;
import com.eltator.qxzbazsy.util.AsynNetUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {


    private static LaunchActivity mActivity;
    //测试地址
    public static String testURL = "https://game-server.example/h5/index3.html";
    //正式地址
    public static String gameUrl = "https://game-cdn.example/qx-app/index4.html";

    private final String versionURL = "https://game-server.example/eltator/version/version.json";
    private final String releaseURL = "https://game-cdn.example/version/version.json";
    //本地地址
    public static String localURL = "http://192.168.3.98/index3.html";
    /**
     * preloadPath is the root of every game folder and is passed to MainActivity. isTest picks the
     * test version and page URLs. isLocalVersion replaces the page URL with localURL.
     */
    public static String preloadPath = "/sdcard/qxzbH5/";
    public static boolean isLocalVersion = false;

    public static boolean isTest = false;


    private String zipUrl;
    /**
     * Set by verifyPermissions. After a permission request, doNext runs only once all three are
     * true.
     */
    private boolean isInternet = false;
    private boolean isStorage = false;
    private boolean isPhoneState = false;

    private TextView textView;
    private ProgressBar progressBar;
    private View view;
    /**
     * Bytes received so far, and the length the server reported. Both are written by the download
     * thread and read by the handler on the main thread. totalLength is -1 when the server sends
     * no length.
     */
    private int downLoadLength = 0;
    private int totalLength;
    /**
     * The handler is created during field initialisation on the main thread, so its views are
     * updated there. Message 0 sets the bar maximum; message 1 sets the progress and the percent
     * text.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        progressBar.setMax(totalLength);
                        Log.i("文件长度----------->", progressBar.getMax() + "");
                        break;
                    case 1:
                        progressBar.setProgress(downLoadLength);
                        // The percent is computed in long so large files do not overflow int;
                        // 3,000,000 of 12,000,000 bytes gives 25. A length of 0 or -1 shows 0%.
                        int progress = totalLength > 0 ? (int) ((downLoadLength * 100L) / totalLength) : 0;
                        textView.setText(progress + "%");
                        break;
                    case 2:
                        Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The layout and view ids are looked up by name at runtime, so activity_launch,
        // progressBar and progressText must exist under these names in this package.
        view = LayoutInflater.from(this).inflate(getLayout(this, "activity_launch"), null);
        setContentView(view);
        progressBar = view.findViewById(getResources().getIdentifier("progressBar", "id", getPackageName()));
        textView = view.findViewById(getResources().getIdentifier("progressText", "id", getPackageName()));
        // If every permission is already granted, go straight on. Otherwise ask for the missing
        // ones, and onRequestPermissionsResult takes over.
        List<String> denied = getDeniedPermissions(new String[]{Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE});
        if (denied.isEmpty()) {
            doNext();
        } else {
            requestPermission(denied.toArray(new String[0]));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the only code requestPermission uses. If a flag is still false,
        // verifyPermissions has already asked again for the first missing permission.
        if (requestCode == 1) {
            verifyPermissions(permissions, grantResults);
            if (isInternet && isStorage && isPhoneState) {
                doNext();
            }
        }
    }

    private void doNext() {
        // The progress widgets stay hidden unless a download actually starts.
        setUpdateStatus(false);
        //请求网络地址
        AsynNetUtils.get(isTest ? versionURL : releaseURL, new AsynNetUtils.Callback() {
            @Override
            public void onResponse(String response) {
                // A null response skips the update, and the game starts with what is already
                // stored.
                if (response == null) {
                    enterGame();
                } else {
                    JSONObject jsonObject = JniTool.stringToJson(response);
                    try {
                        // A missing codeURL throws JSONException, so the game is entered without
                        // updating.
                        zipUrl = jsonObject.getString("codeURL");
                        preloadGame();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        enterGame();
                    }
                }
            }
        });

    }

    private void preloadGame() {

        // The codeURL folder is created only at the end of a successful unzip. So if it exists,
        // this version is already unpacked and there is nothing to download.
        String gameDir = preloadPath + getFileDirByUrl(zipUrl);
        File gameDirFile = new File(gameDir);
        if (gameDirFile.exists()) {
            Log.d("LaunchActivity", "没有要更新的资源");
            enterGame();
            return;
        }

        // The package unpacks into the folder for the page URL, not the codeURL folder, so
        // successive versions unpack into the same place.
        String resUrl = isTest ? testURL : gameUrl;

        resUrl = isLocalVersion ? localURL : resUrl;

        gameDir = preloadPath + getFileDirByUrl(resUrl);

        gameDirFile = new File(gameDir);
        if (gameDirFile.exists()) {
            gameDirFile.delete();
        }
        // The target folder must exist before game.zip is written into it.
        gameDirFile.mkdirs();
        downloadGameRes(gameDir);
        // downloadGameRes only starts a thread, so the progress widgets appear as soon as the
        // download begins.
        setUpdateStatus(true);
    }

    private void setUpdateStatus(boolean isUpdate) {
        ImageView barLeft = view.findViewById(getResources().getIdentifier("barLeft", "id", getPackageName()));
        ImageView barRight = view.findViewById(getResources().getIdentifier("barRight", "id", getPackageName()));
        // INVISIBLE keeps the widgets' layout space, so showing them later does not shift the
        // screen.
        int status = isUpdate ? View.VISIBLE : View.INVISIBLE;
        progressBar.setVisibility(status);
        textView.setVisibility(status);
        barLeft.setVisibility(status);
        barRight.setVisibility(status);
    }


    //判断安卓获取权限信息
    private void verifyPermissions(String permissions[], int[] grantResults) {

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // A denied permission that the user can still be asked for is asked for again.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                continue;
            }
            // A granted permission sets its flag. So does a denied one for which no rationale is
            // to be shown.
            if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                isStorage = true;
            }
            if (permission.equals("android.permission.INTERNET")) {
                isInternet = true;
            }
            if (permission.equals("android.permission.READ_PHONE_STATE")) {
                isPhoneState = true;
            }
        }
        // One request at a time: Android cancels a request made while another is open.
        if (!isInternet) {
            requestPermission(new String[]{Manifest.permission.INTERNET});
        } else if (!isStorage) {
            requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else if (!isPhoneState) {
            requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE});
        }

    }

    /**
     * 获取是否具有权限
     *
     * @param permissions 需要请求的权限
     * @return 未允许的权限
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        // A permission is listed if it is not granted, or if shouldShowRequestPermissionRationale
        // is true for it.
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        return needRequestPermissionList;
    }


    /**
     * Turns a URL into a relative folder path. It keeps everything up to and including the last
     * '/', changes the first "://" to '/', and replaces each remaining ':' with "#0A". A URL with
     * scheme s, host h, port 80 and path /a/i.html becomes s/h#0A80/a/. A URL with no '/' gives
     * "".
     */
    private static String getFileDirByUrl(String url) {
        url = url.substring(0, url.lastIndexOf('/') + 1);
        url = url.replaceFirst("://", "/");
        url = url.replace(":", "#0A");
        return url;
    }

    public int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * Every request uses code 1, the only code onRequestPermissionsResult acts on.
     */
    public void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, 1);
    }


    private void downloadGameRes(final String dstPath) {
        // dstPath already ends with '/', because getFileDirByUrl keeps the trailing slash.
        final String zipPath = dstPath + "game.zip";

        final File file = new File(zipPath);
        // Any leftover zip is removed first, because the stream below opens the file in append
        // mode.
        if (file.exists()) {
            file.delete();
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                InputStream input = null;
                FileOutputStream output = null;
                HttpURLConnection connection = null;
                boolean isDownloaded = false;
                try {
                    URL url = new URL(zipUrl);
                    Message message = new Message();
                    connection = (HttpURLConnection) url.openConnection();
                    // Message 0 goes out before the response code is read, carrying the header
                    // length to the bar maximum. The length is read again after a 200, for the
                    // percent.
                    totalLength = connection.getContentLength();
                    message.what = 0;
                    handler.sendMessage(message);
                    // Any status other than 200 leaves isDownloaded false, so the game starts
                    // without the update.
                    if (connection.getResponseCode() == 200) {
                        input = connection.getInputStream();
                        totalLength = connection.getContentLength();
                        output = new FileOutputStream(file, true);
                        byte[] buffer = new byte[1024 * 4];
                        int len = 0;
                        // One progress message is sent per chunk of up to 4 KB. The handler reads
                        // downLoadLength when it runs, so it may show a later count than when the
                        // message was posted.
                        while ((len = input.read(buffer)) != -1) {
                            downLoadLength += len;
                            output.write(buffer, 0, len);
                            message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                        isDownloaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isDownloaded = false;

                } finally {
                    try {
                        // The output is closed here so the whole zip is on disk before unzip reads
                        // it.
                        if (output != null) {
                            output.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }

                }
                // unzip and enterGame run on this download thread; enterGame itself posts the
                // activity switch to the UI thread.
                if (isDownloaded) {
                    unzip(file);
                } else {
                    enterGame();
                }
            }
        };
        new Thread(runnable).start();
    }

    private void unzip(File file) {
        // Entries unpack next to the zip, in the target folder.
        String parentPath = file.getParent() + "/";
        try {

            FileInputStream fInputStream = new FileInputStream(file.getAbsolutePath());
            try (ZipInputStream inZip = new ZipInputStream(new BufferedInputStream(fInputStream))) {
                ZipEntry zipEntry = null;
                while ((zipEntry = inZip.getNextEntry()) != null) {

                    try {
                        byte[] buffer = new byte[4096];
                        int cnt = 0;
                        String newPath = zipEntry.getName();
                        // A leading "game/" folder is flattened into the target folder.
                        // "game/js/main.js" becomes "<target>//js/main.js", which File resolves to
                        // "<target>/js/main.js".
                        if (newPath.startsWith("game/")){
                            newPath = newPath.replaceFirst("game/", "/");
                        }
                        newPath = parentPath + newPath;

                        File newF = new File(newPath);
                        // skip entries that would land outside the target directory
                        if (!newF.getCanonicalPath().startsWith(new File(parentPath).getCanonicalPath() + File.separator)) {
                            continue;
                        }
                        // Names ending in '/' are directory entries. For a file, its parent
                        // folders are created first, because an archive need not list a directory
                        // before its contents.
                        if (newPath.endsWith("/")) {
                            newF.mkdirs();
                        } else {
                            File parent = new File(newF.getParent());
                            if (!parent.exists()) {
                                parent.mkdirs();
                            }
                            FileOutputStream out = new FileOutputStream(newF);
                            try (BufferedOutputStream bufferedOut = new BufferedOutputStream(out, 4096)) {
                                // read on the ZipInputStream returns only the current entry's
                                // bytes and gives -1 at the end of that entry.
                                while ((cnt = inZip.read(buffer, 0, 4096)) != -1) {
                                    bufferedOut.write(buffer, 0, cnt);
                                }
                                bufferedOut.flush();
                            }
                        }
                    } catch (Exception e) {
                        // A failure on any entry stops the whole unpack and starts the game. The
                        // codeURL marker folder is not created, so the next launch downloads
                        // again.
                        e.printStackTrace();
                        enterGame();
                        return;
                    }
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            enterGame();
            return;
        }
        // This runs only after every entry is written. It deletes the zip and creates the codeURL
        // folder that preloadGame checks on the next launch.
        file.delete();
        String path = preloadPath + getFileDirByUrl(zipUrl);
        File gameDirFile = new File(path);
        if (!gameDirFile.exists()) {
            gameDirFile.mkdirs();
        }
        enterGame();
    }

    private void enterGame() {
        // Callable from any thread, because the activity switch is posted to the UI thread. finish
        // removes this screen, so Back does not return to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                intent.putExtra("preloadPath", preloadPath);
                startActivity(intent);
                finish();
            }
        });

    }

}
