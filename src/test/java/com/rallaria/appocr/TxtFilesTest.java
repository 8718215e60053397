/*
 * Tests TxtListActivity and TxtEditorActivity on real files. Setup writes two .txt files into the
 * app's external Documents directory with modification times of 1,000,000 and 2,000,000 ms, plus
 * an older.jpg in the internal files directory. open() builds the list and lays it out at
 * 1080×1920 so that rows exist for findViewByPosition. After a change, tests lay the list out
 * again before reading rows.
 */
package com.rallaria.appocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallaria.appocr.ui.TxtEditorActivity;
import com.rallaria.appocr.ui.TxtListActivity;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TxtFilesTest {
    /**
     * Some tests list this directory to count what remains after a rename.
     */
    private File documents;
    private TxtListActivity activity;
    private SwipeRecyclerView list;

    @Before
    public void files() throws Exception {
        documents = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // newer.txt gets the later time, so a newest-first list shows it at position 0 and
        // older.txt at position 1.
        write("older.txt", "old text", 1_000_000L);
        write("newer.txt", "new text", 2_000_000L);
        // The photo shares the base name of older.txt, so the rename test can check that the photo
        // is renamed along with the file.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "older.jpg").createNewFile();
    }

    private void write(String name, String text, long modified) throws Exception {
        File file = new File(documents, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Set after the write, because writing itself updates the modification time.
        file.setLastModified(modified);
    }

    private void open() {
        activity = Robolectric.buildActivity(TxtListActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        Support.layout(list);
    }

    /**
     * Works only for a row that the last layout pass created.
     */
    private String name(int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void listShowsTheFilesNewestFirstOrEmptyData() {
        open();
        assertEquals("newer.txt", name(0));
        assertEquals("older.txt", name(1));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyData).getVisibility());
        // Once both files are deleted, a fresh activity shows the emptyData view instead of rows.
        new File(documents, "older.txt").delete();
        new File(documents, "newer.txt").delete();
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyData).getVisibility());
    }

    @Test
    public void swipeDeletesOrSharesTheFile() {
        open();
        // Opening the right swipe menu puts its texts on screen. clickText then climbs from the
        // text to the nearest parent that has a click listener.
        list.smoothOpenRightMenu(0);
        Support.clickText(list.getLayoutManager().findViewByPosition(0), "删除");
        assertFalse(new File(documents, "newer.txt").exists());
        // The deleted row is gone after a new layout pass, so older.txt moves up to position 0.
        Support.layout(list);
        assertEquals("older.txt", name(0));

        list.smoothOpenRightMenu(0);
        Support.clickText(list.getLayoutManager().findViewByPosition(0), "分享");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT. The stream that intent carries is a
        // content URI from the app's FileProvider authority.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.rallaria.appocr.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/older.txt"));
    }

    private Dialog rename(int position, String newName) {
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.name).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.dialogContent);
        // The dialog is prefilled with the current name minus its .txt extension.
        assertEquals(name(position).replace(".txt", ""), field.getText().toString());
        field.setText(newName);
        dialog.findViewById(R.id.positive).performClick();
        return dialog;
    }

    @Test
    public void longPressRenamesTheTxtAndItsPhoto() {
        open();
        Dialog dialog = rename(1, "renamed");
        assertFalse(dialog.isShowing());
        assertTrue(new File(documents, "renamed.txt").exists());
        // The rename also moves the photo with the same base name.
        assertTrue(new File(activity.getFilesDir(), "renamed.jpg").exists());
        assertFalse(new File(activity.getFilesDir(), "older.jpg").exists());
        Support.layout(list);
        assertEquals("renamed.txt", name(1));
    }

    @Test
    public void renameToATakenOrEmptyNameChangesNothing() {
        open();
        // "newer" clashes with an existing file and fails with a snackbar. The blank name "  "
        // closes the dialog and changes nothing, so the directory still holds exactly 2 files.
        rename(1, "newer");
        assertEquals("重命名失败，请检查命名格式是否有误", Support.snackbar(activity));
        Dialog dialog = rename(1, "  ");
        assertFalse(dialog.isShowing());
        assertTrue(new File(documents, "older.txt").exists());
        assertEquals(2, documents.list().length);
    }

    @Test
    public void tapOpensTheEditorWhichCopiesSavesAndProofreads() throws Exception {
        open();
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.name).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TxtEditorActivity.class.getName(), intent.getComponent().getClassName());
        // The title extra carries the file name with its extension.
        assertEquals("older.txt", intent.getStringExtra("title"));

        TxtEditorActivity editor = Robolectric.buildActivity(TxtEditorActivity.class, intent).setup().get();
        EditText text = editor.findViewById(R.id.txtEditor);
        assertEquals("old text", text.getText().toString());
        // Copy and save both trim the text: "  edited text \n" becomes "edited text" on the
        // clipboard and in the file.
        text.setText("  edited text \n");
        editor.findViewById(R.id.copy).performClick();
        assertEquals("edited text", Support.clipboard());
        editor.findViewById(R.id.save).performClick();
        assertEquals("保存成功", Support.snackbar(editor));
        assertEquals("edited text", new String(Files.readAllBytes(new File(documents, "older.txt").toPath()), StandardCharsets.UTF_8));

        // The proofreader button toggles the photo view, so two clicks return it to GONE.
        editor.findViewById(R.id.proofreader).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.photoView).getVisibility());
        editor.findViewById(R.id.proofreader).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.photoView).getVisibility());
        // Text made only of whitespace counts as empty once trimmed, so copy reports that nothing
        // is left to copy.
        text.setText(" ");
        editor.findViewById(R.id.copy).performClick();
        assertEquals("没有内容可复制", Support.snackbar(editor));
    }

    @Test
    public void helpDialogShows() {
        open();
        // The help item opens a dialog that its positive button dismisses.
        shadowOf(activity).clickMenuItem(R.id.help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.positive).performClick();
        assertFalse(help.isShowing());
    }
}
