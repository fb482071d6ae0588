/*
 * Drives LaunchActivity's update step against a local HTTPS server standing in for
 * game-cdn.example, which answers each path from the files map and records every path asked, in
 * order. Before each test the server starts, and HttpsURLConnection's default socket factory is
 * switched to one trusting the generated certificate. LaunchActivity.preloadPath is also moved
 * into a temporary folder, and version.json is set to name v2/game.zip. After each test the server
 * stops and both static values are restored.
 */
package com.eltator.qxzbazsy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltator.AppTestBase;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LaunchActivity's hot update against game-cdn.example, served over HTTPS on 127.0.0.1:443 with a
 * certificate made here (the hosts file of surefire's argLine points the name at this machine).
 */
public class LaunchUpdateTest extends AppTestBase {
    /**
     * Generated once and shared by every test. The server presents it and the client's default
     * factory trusts it, so HTTPS works without a real certificate authority.
     */
    private static final HeldCertificate CERT = new HeldCertificate.Builder().addSubjectAlternativeName("game-cdn.example").build();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every path the server was asked for, 404s included, in arrival order. It is written from the
     * server's threads and read by the test thread.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpsServer cdn;
    private SSLSocketFactory oldFactory;
    private String oldPreloadPath;
    private String root;

    @Before
    public void startCdn() throws Exception {
        cdn = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        cdn.setHttpsConfigurator(new HttpsConfigurator(new HandshakeCertificates.Builder().heldCertificate(CERT).build().sslContext()));
        cdn.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            byte[] body = files.get(ex.getRequestURI().getPath());
            // A length of -1 tells the server there is no body, which goes with the 404. Otherwise
            // the exact byte count is sent.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        cdn.start();
        // The default factory is JVM-wide, so the old one is kept for stopCdn to put back. Without
        // that, later code would trust only this certificate.
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder().addTrustedCertificate(CERT.certificate()).build().sslSocketFactory());
        oldPreloadPath = LaunchActivity.preloadPath;
        LaunchActivity.preloadPath = tmp.getRoot() + "/";
        root = LaunchActivity.preloadPath + "https/game-cdn.example/";
        files.put("/version/version.json", "{\"codeURL\":\"https://game-cdn.example/v2/game.zip\"}".getBytes());
    }

    @After
    public void stopCdn() {
        cdn.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        LaunchActivity.preloadPath = oldPreloadPath;
    }

    /**
     * Each entry's content is its own name, so reading an extracted file shows which entry it came
     * from.
     */
    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        return zip.toByteArray();
    }

    @Test
    public void newVersionIsDownloadedAndUnzippedBeforeTheGame() throws Exception {
        // The "../evil.txt" entry checks that extraction writes nothing outside the target folder.
        byte[] zip = zip("game/index4.html", "game/libs/modules/game/game.js", "../evil.txt");
        files.put("/v2/game.zip", zip);

        LaunchActivity launch = launch();
        assertEquals("game/index4.html", new String(Files.readAllBytes(new File(root + "qx-app/index4.html").toPath())));
        assertTrue(new File(root + "qx-app/libs/modules/game/game.js").isFile());
        assertFalse(new File(root + "qx-app/game.zip").exists());
        assertFalse(new File(root + "evil.txt").exists());
        // The v2 folder, named after the URL's path, marks the version as downloaded; the last
        // test relies on that.
        assertTrue(new File(root + "v2").isDirectory());
        ProgressBar bar = launch.findViewById(R.id.progressBar);
        // Progress is counted in bytes of the zip, so a full download leaves max and progress
        // equal and the text at 100%.
        assertEquals(zip.length, bar.getMax());
        assertEquals(zip.length, bar.getProgress());
        assertEquals("100%", ((TextView) launch.findViewById(R.id.progressText)).getText().toString());
    }

    @Test
    public void failedDownloadStillEntersTheGame() {
        launch(); // no zip at that address: 404
        // Port 1 has no listener, so the second download fails to connect and never reaches the
        // server's list.
        files.put("/version/version.json", "{\"codeURL\":\"https://game-cdn.example:1/v2/game.zip\"}".getBytes());
        launch(); // nothing listens there
        // The zip is asked for once, by the first launch. The second launch asks only for
        // version.json.
        assertEquals(List.of("/version/version.json", "/v2/game.zip", "/version/version.json"), asked);
    }

    /** The system's answer to the launcher's last permission request: all granted but one. */
    private static void answer(LaunchActivity launch, String denied) {
        ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only the denied slot needs
        // setting. A name that was not requested gives index -1 and an
        // ArrayIndexOutOfBoundsException.
        int[] results = new int[request.requestedPermissions.length];
        results[List.of(request.requestedPermissions).indexOf(denied)] = PackageManager.PERMISSION_DENIED;
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(launch).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    @Test
    public void deniedStorageIsAskedForAgainUntilTheUserCanBeAskedNoMore() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        answer(launch, storage);
        idle(500);
        // While the rationale can still be shown, the launcher asks for storage alone again and
        // contacts no server.
        assertArrayEquals(new String[] {storage}, shadowOf(launch).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.isEmpty());

        // With no rationale left, the user can be asked no more, so the next answer lets the
        // launcher move on and start another activity.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        answer(launch, storage);
        waitFor(() -> shadowOf(launch).getNextStartedActivity() != null);
    }

    @Test
    public void downloadedVersionGoesStraightToTheGame() {
        assertTrue(new File(root + "v2").mkdirs());
        launch();
        assertEquals(List.of("/version/version.json"), asked);
        assertFalse(new File(root + "qx-app").exists());
    }
}
