/*
 * Drives the drawings screen, the CAD export, the photo grid and the photo note screen end to end
 * under Robolectric. Each test checks what the screens show and what the test server stores. Each
 * test builds its own house through drawings() or photos(), which walk from the home screen
 * through the house list menu. Server records are looked up with mine(), which keeps rows owned by
 * the test's phone number or by one of that user's houses through an "_id:" reference. Screens
 * started for a result are started by hand from the recorded intent, and their results are handed
 * back with receiveResult.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalreza.homedraw.activity.JiaDrawingActivity;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HouseListActivity;
import com.jalreza.imagenote.JMMImgNoteActivity;
import com.jalreza.imagenote.JMMPhotoGridActivity;
import com.jalreza.imagenote.JMMPictureNoteViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawings, the DXF download, photos and photo notes. */
public class DrawingTest extends AppTestBase {

    @Test
    public void generatingMakesTheDrawingsOfTheHouseRooms() throws Exception {
        // drawings() makes a new house, so the drawing screen first shows its empty state, before
        // anything is generated.
        JiaDrawingActivity drawing = drawings();
        waitUntil("the empty screen", () -> drawing.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE);
        // Generating is what syncs the house; the last assertion checks that need_sync dropped to
        // 0 afterwards.
        click(drawing, R.id.btn_synchronization_create_drawing);
        ViewGroup shown = (ViewGroup) drawing.findViewById(R.id.layout_drawing);
        waitUntil("the drawings", () -> shown.getChildCount() > 0);
        // the floor plan first, then one group of wall drawings per room in room order
        int rooms = house().getAsJsonArray("rooms").size();
        // The room count comes from the server's copy of the house, and the layout must hold one
        // child per room plus one for the floor plan; for example, three rooms give four children.
        assertEquals(rooms + 1, shown.getChildCount());
        // The joined text of every view in the layout lets the order of headings be checked by
        // index: the plan's title must lead, then the room names in their expected order.
        String texts = texts(shown);
        assertTrue(texts, texts.startsWith("原始平面缩略图"));
        // Room order is checked pairwise by where each name first occurs in the joined text.
        assertTrue(texts, texts.indexOf("客厅") < texts.indexOf("主卧") && texts.indexOf("主卧") < texts.indexOf("卫生间"));
        // Generating also clears the house's sync flag on the server.
        assertEquals(0, house().get("need_sync").getAsInt());
    }

    @Test
    public void downloadWritesTheDxfAndSharesItToSjj() throws Exception {
        // Registers a package with Robolectric's package manager, so the app finds that sharing
        // target installed and can offer it as a share option.
        PackageInfo sjj = new PackageInfo();
        sjj.packageName = "com.dphome";
        sjj.applicationInfo = new ApplicationInfo();
        sjj.applicationInfo.packageName = "com.dphome";
        sjj.applicationInfo.nonLocalizedLabel = "设计家";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sjj);
        JiaDrawingActivity drawing = drawings();
        // The right-hand navigation text opens the download confirmation; clickVisible is given
        // both confirm button ids of the dialog.
        click(drawing, R.id.mjsdk_nav_right_txt);
        clickVisible(dialogShowing("您确定要下载平面图纸的CAD文件吗"), R.id.tv_confirm, R.id.tv_confirm2);
        String id = house().get("_id").getAsString();
        // The export is written to external storage as pmt_<house id>.dxf, so the test can read it
        // back once it exists.
        File dxf = new File(Environment.getExternalStorageDirectory(), "pmt_" + id + ".dxf");
        waitUntil("the DXF file", dxf::isFile);
        String text = new String(Files.readAllBytes(dxf.toPath()), StandardCharsets.UTF_8);
        // The file must be a single ENTITIES section: the DXF group-code header 0 SECTION / 2
        // ENTITIES at the start, ENDSEC and EOF at the end, each code and value on its own line.
        assertTrue(text, text.startsWith("0\nSECTION\n2\nENTITIES\n") && text.endsWith("0\nENDSEC\n0\nEOF\n"));
        int rooms = house().getAsJsonArray("rooms").size();
        // Splitting on the LINE marker gives one more piece than there are LINE entities, hence
        // the -1; four LINE entities per room means a house of 3 rooms must give 12.
        assertEquals(rooms * 4, text.split("\nLINE\n").length - 1);
        // Group code 1 carries a text value, so a room name must appear as text in the drawing.
        assertTrue(text, text.contains("\n1\n主卧\n"));

        // Choosing the option in the share-method dialog must make the server record one share
        // owned by the user.
        dialogShowing("请选择CAD分享方式").findViewById(R.id.tv_select).performClick();
        waitUntil("the share", () -> mine("sjjShares", "owner").size() == 1);
        JsonObject share = mine("sjjShares", "owner").get(0);
        // The share is addressed to the account equal to the test phone number, and its file
        // address points under /house/dxf/<id>/ on the test server.
        assertEquals(phone, share.get("sjjUserId").getAsString());
        assertTrue(share.get("file").getAsString(), share.get("file").getAsString().startsWith(server.url() + "/house/dxf/" + id + "/"));
        // The description joins the community name and unit that drawings() gave newHouse, with
        // one space between them.
        assertTrue(share.get("describe").getAsString(), share.get("describe").getAsString().equals("阳光花园 3-201"));

        // opened again with the file already there: the share waits for the file's address
        JiaDrawingActivity again = start(JiaDrawingActivity.class, drawing.getIntent());
        click(again, R.id.mjsdk_nav_right_txt);
        clickVisible(dialogShowing("您确定要下载平面图纸的CAD文件吗"), R.id.tv_confirm, R.id.tv_confirm2);
        // The option is pressed twice in a row; together with the share from the first screen, the
        // count must stop at 2, so the two presses add only one share.
        dialogShowing("请选择CAD分享方式").findViewById(R.id.tv_select).performClick();
        dialogShowing("请选择CAD分享方式").findViewById(R.id.tv_select).performClick();
        waitUntil("the second share", () -> mine("sjjShares", "owner").size() == 2);
        // The pause gives any late extra share time to arrive before the count is checked again.
        settle(300);
        assertEquals(2, mine("sjjShares", "owner").size());
        // Since the file exists, the toast asking the user to download first must not be the last
        // one shown.
        assertFalse("请先下载图纸".equals(lastToast()));
        // Every share, old and new, must point into this house's DXF folder.
        assertTrue(mine("sjjShares", "owner").stream().allMatch(s -> s.get("file").getAsString().startsWith(server.url() + "/house/dxf/" + id + "/")));
    }

    @Test
    public void photoIsAddedFromTheAlbumAndRenamed() throws Exception {
        // photos() has already picked one album photo and waited for the upload toast.
        JMMPhotoGridActivity grid = photos();
        // Photo records link to the house through their scope field, which mine() matches through
        // the "_id:" rule.
        waitUntil("the server to keep the photo", () -> mine("photos", "scope").size() == 1);
        GridView cells = gridOf(grid);
        waitUntil("the photo in the grid", () -> cells.getAdapter().getCount() == 1);

        // A long press on the first cell opens a list dialog, whose first item leads to the rename
        // dialog fragment.
        cells.getOnItemLongClickListener().onItemLongClick(cells, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle(200);
        // The rename dialog is looked up by its fragment tag after the pause above.
        DialogFragment rename = (DialogFragment) grid.getFragmentManager().findFragmentByTag("mjsdk_edit_photo_name");
        ((TextView) rename.getDialog().findViewById(R.id.mjsdk_renamephoto_photoName)).setText("客厅全景");
        rename.getDialog().findViewById(R.id.mjsdk_renamephoto_confirm).performClick();
        // The server copy must carry the new name first; the cell's text is checked after it.
        waitUntil("the new name", () -> "客厅全景".equals(mine("photos", "scope").get(0).get("name").getAsString()));
        settle(200);
        assertTrue(texts(cells), texts(cells).contains("客厅全景"));

        // A second album pick adds a second cell; both cells must end up with a bitmap, not only
        // the new one.
        addPhoto(grid);
        waitUntil("both photos shown", () -> cells.getChildCount() == 2 && thumbnail(cells, 0) != null && thumbnail(cells, 1) != null);

        // the sheet open while the screen is made again (a rotation) only closes
        ActivityController<JMMPhotoGridActivity> turned = Robolectric.buildActivity(JMMPhotoGridActivity.class, grid.getIntent()).setup();
        click(turned.get(), R.id.mjsdk_nav_right_txt);
        settle(200);
        // recreate() destroys and rebuilds the activity; the fragment manager restores the
        // photo-source sheet under its tag.
        turned.recreate();
        DialogFragment restored = (DialogFragment) turned.get().getFragmentManager().findFragmentByTag("mjsdk_select_photo");
        // The camera choice is pressed on the restored copy; after it, the tag must no longer
        // resolve.
        restored.getDialog().findViewById(R.id.mjsdk_select_new_photo_from_camera).performClick();
        settle(200);
        assertNull(turned.get().getFragmentManager().findFragmentByTag("mjsdk_select_photo"));
    }

    @Test
    public void photoNotesAreThereWhenThePhotoIsOpenedAgain() throws Exception {
        JMMPhotoGridActivity grid = photos();
        GridView cells = gridOf(grid);
        waitUntil("the photo in the grid", () -> cells.getAdapter().getCount() == 1);

        // Tapping the cell starts the note screen for a result; the recorded intent is used to
        // start that screen directly.
        cells.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(grid).getNextStartedActivityForResult();
        JMMImgNoteActivity note = noteScreen(open.intent);
        JMMPictureNoteViewGroup picture = (JMMPictureNoteViewGroup) note.findViewById(R.id.mjsdk_img_note_view);
        // Touch points are offset by the photo's top inside the note view, so the gestures land on
        // the image.
        float top = picture.GetBgImageView().getY();
        // In arrow mode, a horizontal drag from x 40 to x 200 draws a measure whose value, 1200,
        // is typed into the value field.
        click(note, R.id.mjsdk_note_add_arrow);
        drag(picture, 40, top + 60, 200, top + 60);
        type(note, R.id.mjsdk_note_value, "1200");
        click(note, R.id.mjsdk_note_value_ok);
        // A text note is placed by a drag that starts and ends at the same point, which is a tap
        // at (60, top + 150).
        click(note, R.id.mjsdk_note_add_text);
        drag(picture, 60, top + 150, 60, top + 150);
        type(note, R.id.mjsdk_note_value, "墙面开裂");
        click(note, R.id.mjsdk_note_value_ok);
        // The right navigation text saves and finishes the note screen; its result is then handed
        // to the grid by hand.
        click(note, R.id.mjsdk_nav_right_txt);
        assertTrue(note.isFinishing());
        shadowOf(grid).receiveResult(open.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        // The grid stores the notes as a string field on the photo record, which must carry the
        // arrow's distance key and both typed values.
        waitUntil("the notes on the server", () -> mine("photos", "scope").get(0).has("note"));
        String saved = mine("photos", "scope").get(0).get("note").getAsString();
        assertTrue(saved, saved.contains("\"distance\"") && saved.contains("1200") && saved.contains("墙面开裂"));

        // opened again from a new grid: both notes are on the photo
        JMMPhotoGridActivity again = start(JMMPhotoGridActivity.class, grid.getIntent());
        GridView cells2 = gridOf(again);
        waitUntil("the photo in the grid", () -> cells2.getAdapter().getCount() == 1);
        cells2.performItemClick(null, 0, 0);
        // Robolectric's record of the new grid's for-result start gives the intent for the second
        // note screen.
        JMMImgNoteActivity reopened = noteScreen(shadowOf(again).getNextStartedActivityForResult().intent);
        View view = reopened.findViewById(R.id.mjsdk_img_note_view);
        // Both notes are read back as view text inside the note view group.
        waitUntil("the notes", () -> texts(view).contains("墙面开裂") && texts(view).contains("1200"));
    }

    // ---- helpers ----

    /** A new house and its drawings screen, opened from the house list. */
    private JiaDrawingActivity drawings() throws Exception {
        // One house is created here, and the house list is opened with 1 to match; menu entry 0 is
        // then asked for its drawings item.
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        MJ6HouseListActivity list = houseList(home, 1);
        menu(list, 0, R.id.drawings);
        // The list must have started the drawings screen; its intent is kept in lastStarted and
        // used to launch it.
        assertEquals(JiaDrawingActivity.class.getName(), started(list));
        return start(JiaDrawingActivity.class, lastStarted);
    }

    /** A new house's photo screen, opened from the house list, with one photo picked from the album. */
    private JMMPhotoGridActivity photos() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        MJ6HouseListActivity list = houseList(home, 1);
        menu(list, 0, R.id.photo_scene);
        assertEquals(JMMPhotoGridActivity.class.getName(), started(list));
        JMMPhotoGridActivity grid = start(JMMPhotoGridActivity.class, lastStarted);
        // A new house has no photos, so the grid first shows its empty text.
        waitUntil("the empty grid", () -> texts(grid.getWindow().getDecorView()).contains("还没有照片"));
        return addPhoto(grid);
    }

    /** One photo picked from the album and uploaded. */
    private static JMMPhotoGridActivity addPhoto(JMMPhotoGridActivity grid) throws Exception {
        // The right navigation text opens the photo-source sheet; its album choice must start an
        // ACTION_PICK for a result.
        click(grid, R.id.mjsdk_nav_right_txt);
        settle(200);
        DialogFragment source = (DialogFragment) grid.getFragmentManager().findFragmentByTag("mjsdk_select_photo");
        source.getDialog().findViewById(R.id.mjsdk_select_new_photo_from_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 320x240 PNG of one solid colour is written to external storage and returned as the
        // pick's data URI, as a gallery would return it.
        File picture = new File(Environment.getExternalStorageDirectory(), "room.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(180, 120, 60));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(grid).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload is complete once the upload toast shows; callers count server records only
        // after this.
        waitUntil("the upload", () -> "照片已上传".equals(lastToast()));
        return grid;
    }

    /** The picture that a grid cell shows. */
    private static Bitmap thumbnail(GridView cells, int index) {
        // Each cell's first child is read as its ImageView; a null drawable means the thumbnail is
        // not loaded yet, and the caller keeps polling.
        Drawable drawable = ((ImageView) ((ViewGroup) cells.getChildAt(index)).getChildAt(0)).getDrawable();
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

        /** The note screen with its photo shown. */
    private static JMMImgNoteActivity noteScreen(Intent intent) throws Exception {
        // The intent must target the note screen before that screen is started from it.
        assertEquals(JMMImgNoteActivity.class.getName(), intent.getComponent().getClassName());
        JMMImgNoteActivity note = start(JMMImgNoteActivity.class, intent);
        JMMPictureNoteViewGroup picture = (JMMPictureNoteViewGroup) note.findViewById(R.id.mjsdk_img_note_view);
        // The background image appears later, so each check first lets 50 ms pass.
        waitUntil("the photo", () -> {
            settle(50);
            return picture.GetBgImageView().getDrawable() != null;
        });
        return note;
    }

    /** A finger put down, moved and lifted on the photo. */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        // All three events share one down time, and their event times step by 10 ms, so the view
        // sees down, one move, up; equal start and end points make a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static GridView gridOf(Activity grid) {
        // Returns the first GridView in the window's view tree.
        return find(grid.getWindow().getDecorView(), GridView.class);
    }

    /**
     * Depth-first and pre-order: the view itself is tested before its children, the first match in
     * child order wins, and the result is null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The signed-in user's (only) house as the server keeps it. */
    private JsonObject house() {
        // Relies on the user having a house; get(0) throws when the list is empty.
        return mine("houses", "owner").get(0);
    }

    /** Records of a server table that belong to this test's user (or the user's house). */
    private List<JsonObject> mine(String table, String field) {
        // A record matches if its field equals the user's phone, or equals "_id:" plus the id of a
        // house that user owns; for example, a photo with scope "_id:abc" belongs to the owner of
        // house abc.
        return server.store().list(table).stream().filter(o -> {
            String value = o.get(field).getAsString();
            return value.equals(phone) || server.store().list("houses").stream()
                    .anyMatch(h -> h.get("owner").getAsString().equals(phone) && value.equals("_id:" + h.get("_id").getAsString()));
        }).collect(Collectors.toList());
    }
}
