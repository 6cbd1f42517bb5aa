/*
 * Checks MainActivity's album grid, its permission round trip through PermissionsActivity, and the
 * drawer's links. album() puts two pictures into the album named after the app; main() builds the
 * screen and runs the main looper for 100 ms so the grid can load before the checks. Intents the
 * app starts are read from the application's started-activity queue, one per click.
 */
package ph.talrolor.blurbgdpmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ph.talrolor.blurbgdpmaker.permissions.PermissionsActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        StartApp.prepareDevice();
    }

    private static Uri[] album() throws Exception {
        // The album is named after the app_name string, the same name the grid lists.
        String name = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        return new Uri[]{TestDevice.addToAlbum(name, "a.jpg", Color.RED), TestDevice.addToAlbum(name, "b.jpg", Color.BLUE)};
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /** Main screen: the album's two pictures fill the grid; a tap opens PreviewActivity with that picture. */
    @Test
    public void gridShowsAlbumAndOpensPreview() throws Exception {
        Uri[] album = album();
        MainActivity main = main();
        assertTrue(main.recyclerView.isShown());
        // Two children means both album pictures are bound as cells.
        assertEquals(2, main.recyclerView.getChildCount());
        main.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tapped cell's Uri must land in MediaUtils.lastPath: first it must be one of the two
        // album Uris, and then exactly the Uri of adapter item 1.
        assertTrue(Arrays.asList(album[0].toString(), album[1].toString()).contains(MediaUtils.lastPath));
        assertEquals(main.mediaItems.get(1).getUri().toString(), MediaUtils.lastPath);
        assertEquals(PreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening the preview also finishes main.
        assertTrue(main.isFinishing());
    }

    /** Main screen: with an empty album the grid stays hidden. */
    @Test
    public void emptyAlbumKeepsGridHidden() {
        assertEquals(View.GONE, main().recyclerView.getVisibility());
    }

    /** Main screen: permissions asked for; denied shows the message and no grid, granted loads the grid. */
    @Test
    public void permissionAnswerDecidesGrid() throws Exception {
        album();
        // Denying CAMERA, which prepareDevice had granted, makes the permission check fail, so
        // MainActivity asks through PermissionsActivity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The first pass denies every requested permission and the second grants them all, each
        // with a new MainActivity over the same album.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            MainActivity main = main();
            PermissionsActivity asker = TestDevice.startNext(PermissionsActivity.class);
            ShadowActivity.PermissionsRequest request = shadowOf(asker).getLastRequestedPermission();
            // One result per requested permission, all set to this pass's answer.
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, answer);
            // The answer goes straight to PermissionsActivity's handler, which must then finish.
            asker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            assertTrue(asker.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean granted = answer == PackageManager.PERMISSION_GRANTED;
            // Granted shows both album cells in a visible grid; denied shows no cells and a hidden
            // grid.
            assertEquals(granted ? 2 : 0, main.recyclerView.getChildCount());
            assertEquals(granted, main.recyclerView.isShown());
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(main.permissionMessage, ShadowToast.getTextOfLatestToast());
        }
    }

    /** Main screen: the menu opens the drawer; its items rate, show more apps, share, show the save path, the policy. */
    @Test
    public void drawerItems() {
        MainActivity main = main();
        main.menuButton.performClick();
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // DrawerLayout moves through computeScroll, which runs while drawing, so the decor view is
        // drawn and the looper idled 20 ms per frame. That is up to 60 frames, or 1.2 s, and the
        // loop stops once the drawer reports open.
        for (int frame = 0; frame < 60 && !main.drawerLayout.isDrawerOpen(GravityCompat.START); frame++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(main.drawerLayout.isDrawerOpen(main.drawerView));
        View drawer = main.drawerView;
        // For example, "details?id=" followed by the package name, shared by the market and web
        // links below.
        String store = "details?id=" + main.getPackageName();
        Intent rate = clicked(drawer, R.id.llRate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://" + store, rate.getDataString());
        assertTrue(clicked(drawer, R.id.llMore).getDataString().startsWith("market://developer?id="));
        Intent share = clicked(drawer, R.id.llSHARE);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/" + store));
        drawer.findViewById(R.id.llSavePathInfo).performClick();
        assertEquals(MediaUtils.albumPath, ShadowToast.getTextOfLatestToast());
        // Guards against both values being null, which would also pass the equality check above.
        assertNotNull(MediaUtils.albumPath);
        assertTrue(clicked(drawer, R.id.llPolicy).getData().getPath().contains("privacy-policy"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertTrue(clicked(drawer, R.id.llRate).getDataString().startsWith("https://play.google.com/store/apps/" + store));
        assertTrue(clicked(drawer, R.id.llMore).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    /**
     * Clicks a drawer item and returns the next intent the application started, or null if there
     * was none.
     */
    private static Intent clicked(View drawer, int item) {
        drawer.findViewById(item).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
