/*
 * Robolectric tests of the history screen against a fresh database. open inserts records through
 * MainViewModel one at a time, creates a matching photo in filesDir for each, launches
 * HistoryActivity and lays out the list. The tests then check newest-first ordering, opening a
 * record in the translation screen, swipe delete, and edit-mode selection. They also check that a
 * selection never survives a delete or a change to the list.
 */
package com.rallaria.appocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rallaria.appocr.room.entity.HistoryRecordEntity;
import com.rallaria.appocr.ui.HistoryActivity;
import com.rallaria.appocr.ui.TranslationActivity;
import com.rallaria.appocr.viewmodel.MainViewModel;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private HistoryActivity activity;
    private SwipeRecyclerView list;

    @Before
    public void start() throws Exception {
        // Each test starts from an empty table, so ids and row counts are predictable.
        Support.resetDatabase();
    }

    /**
     * Record i gets createTime 1_700_000_000_000 + i, so higher numbers are newer; with 3 records,
     * record 3 sits at row 0 and record 1 at row 2. Waiting after each insert keeps the ids in
     * insertion order. The final wait expects one adapter item more than the record count.
     */
    private void open(int records) throws Exception {
        MainViewModel model = new MainViewModel(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= records; i++) {
            new File(RuntimeEnvironment.getApplication().getFilesDir(), i + ".jpg").createNewFile();
            model.insert(new HistoryRecordEntity("record " + i, 1_700_000_000_000L + i, null, 0, i + ".jpg"));
            int count = i;
            Support.waitFor(() -> Support.history().size() == count);
        }
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        Support.waitFor(() -> list.getAdapter().getItemCount() == records + 1);
        // Rows exist only after a layout pass; row() returns null until then, so each later layout
        // follows a change to the list.
        Support.layout(list);
    }

    private View row(int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.selectAll)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstWithTimeAndOpensTheTranslation() throws Exception {
        open(2);
        assertEquals(View.GONE, activity.findViewById(R.id.emptyData).getVisibility());
        // Newest first, so record 2 (createTime ending 002) is row 0, and its time is shown in the
        // yyyy-MM-dd HH:mm:ss pattern.
        assertEquals("record 2", ((TextView) row(0).findViewById(R.id.itemName)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(1_700_000_000_002L),
                ((TextView) row(0).findViewById(R.id.itemTime)).getText().toString());
        Support.clickText(row(1), "record 1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TranslationActivity.class.getName(), intent.getComponent().getClassName());
        // Index 1 of Support.history is taken as record 1's row, and its first column is the id
        // that the translation screen receives.
        assertEquals(Integer.parseInt(Support.history().get(1)[0]), intent.getIntExtra("id", -1));
    }

    @Test
    public void emptyHistoryShowsEmptyData() throws Exception {
        open(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyData).getVisibility());
    }

    @Test
    public void swipeDeleteRemovesTheRecordAndItsPhoto() throws Exception {
        open(2);
        // The delete text belongs to the swipe menu, so the menu has to be opened before that text
        // can be clicked.
        list.smoothOpenRightMenu(0);
        Support.clickText(row(0), "删除");
        Support.waitFor(() -> Support.history().size() == 1);
        assertEquals("record 1", Support.history().get(0)[1]);
        // Only the deleted record's photo is removed; record 1's photo stays.
        assertFalse(new File(activity.getFilesDir(), "2.jpg").exists());
        assertTrue(new File(activity.getFilesDir(), "1.jpg").exists());
    }

    @Test
    public void editModeSelectsAndDeletesTheSelectedRows() throws Exception {
        open(3);
        shadowOf(activity).clickMenuItem(R.id.editor);
        Support.layout(list);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.itemCheckbox).getVisibility());
        activity.findViewById(R.id.delete).performClick();
        // With nothing selected, delete only shows a prompt and removes nothing.
        assertEquals("请选择要删除的数据", Support.snackbar(activity));

        Support.clickText(row(0), "record 3");
        Support.clickText(row(2), "record 1");
        // Clicking record 1 a second time clears its check, leaving record 3 as the only
        // selection: 1 of 3.
        Support.clickText(row(2), "record 1");
        assertEquals(String.format(activity.getString(R.string.selectAll), 1, 3), label());
        activity.findViewById(R.id.delete).performClick();
        Support.waitFor(() -> Support.history().size() == 2);
        assertEquals("record 2", Support.history().get(0)[1]);
    }

    @Test
    public void doneClearsTheSelectionAndSelectAllDeletesEveryRow() throws Exception {
        open(2);
        shadowOf(activity).clickMenuItem(R.id.editor);
        Support.layout(list);
        Support.clickText(row(0), "record 2");
        assertEquals(String.format(activity.getString(R.string.selectAll), 1, 2), label());
        // Pressing the editor item a second time leaves edit mode, resets the count to 0 of 2 and
        // hides the checkboxes.
        shadowOf(activity).clickMenuItem(R.id.editor);
        assertEquals(String.format(activity.getString(R.string.selectAll), 0, 2), label());
        Support.layout(list);
        assertEquals(View.GONE, row(0).findViewById(R.id.itemCheckbox).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.editor);
        // A third press re-enters edit mode, so selectAll reaches both rows: 2 of 2.
        activity.findViewById(R.id.selectAll).performClick();
        assertEquals(String.format(activity.getString(R.string.selectAll), 2, 2), label());
        activity.findViewById(R.id.delete).performClick();
        Support.waitFor(() -> Support.history().isEmpty());
        Support.waitFor(() -> activity.findViewById(R.id.emptyData).getVisibility() == View.VISIBLE);
    }

    /**
     * Reads the checkbox state of the row at this position.
     */
    private boolean checked(int position) {
        return ((android.widget.CheckBox) row(position).findViewById(R.id.itemCheckbox)).isChecked();
    }

    @Test
    public void aDeleteLeavesNoStaleSelection() throws Exception {
        open(3);
        shadowOf(activity).clickMenuItem(R.id.editor);
        Support.layout(list);
        Support.clickText(row(0), "record 3");
        activity.findViewById(R.id.delete).performClick();
        // Two records remain, plus the extra adapter item, which gives 3.
        Support.waitFor(() -> list.getAdapter().getItemCount() == 3);
        Support.layout(list);
        Support.clickText(row(1), "record 1");
        Support.layout(list);
        // Record 1 has moved up into position 1. Its check must not appear on record 2 at position
        // 0, and no leftover state from the deleted row may either.
        assertFalse(checked(0));
        assertTrue(checked(1));

        activity.findViewById(R.id.selectAll).performClick();
        activity.findViewById(R.id.delete).performClick();
        // A count of 1 means every record is gone and only the extra item is left.
        Support.waitFor(() -> list.getAdapter().getItemCount() == 1);
        MainViewModel model = new MainViewModel(RuntimeEnvironment.getApplication());
        model.insert(new HistoryRecordEntity("record 4", 1_700_000_000_004L, null, 0, "4.jpg"));
        model.insert(new HistoryRecordEntity("record 5", 1_700_000_000_005L, null, 0, "5.jpg"));
        Support.waitFor(() -> list.getAdapter().getItemCount() == 3);
        Support.layout(list);
        Support.clickText(row(0), "record 5");
        Support.layout(list);
        assertTrue(checked(0));
        assertFalse(checked(1));
        // After the select-all delete, the two new rows start unselected, so the label shows 1 of
        // 2 and not a count carried over.
        assertEquals(String.format(activity.getString(R.string.selectAll), 1, 2), label());
    }

    @Test
    public void helpDialogClosesOnEitherButton() throws Exception {
        // With no records the list is empty; the loop opens a fresh dialog for each button and
        // closes it with that button.
        open(0);
        for (int button : new int[]{R.id.positive, R.id.negative}) {
            shadowOf(activity).clickMenuItem(R.id.help);
            Dialog help = ShadowDialog.getLatestDialog();
            assertTrue(help.isShowing());
            help.findViewById(button).performClick();
            assertFalse(help.isShowing());
        }
    }
}
