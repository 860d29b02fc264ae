/*
 * Drives UserInfoActivity in add and edit mode against the fixture's server and local database.
 * Small helpers reach into the form's cells by child index. Tests fill the form, pick from select
 * dialogs and a date picker, save, and read the member back through FamilyMember and the family
 * list. Other tests cover the avatar taken from the built-in grid, the album and the camera; the
 * checks made before saving (an empty name, the height range, the weight range by unit); and the
 * extra hint a child's profile gets. Results of started activities are handed back with
 * receiveResult. The main looper is idled after dialog buttons so the work they post runs.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.ui.activity.FamilyScreens.choose;
import static com.welritor.rhealth.testing.Screens.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.common.io.ByteStreams;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.library.ui.cell.InputCell;
import com.welritor.rhealth.library.ui.components.DatePicker;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;
import com.welritor.rhealth.xszk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** Adding and editing a member, its avatar, and the checks the member screen makes before saving. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sets the text on the cell's input view directly, without simulated key presses.
     */
    private static void type(UserInfoActivity info, int cell, String text) {
        ((InputCell) info.findViewById(cell)).getInputView().setText(text);
    }

    /** The tappable value row of a select cell (below its title). */
    private static View valueRow(UserInfoActivity info, int cell) {
        // Child 0 of a select cell is its title and child 1 is the row that opens its choices.
        return ((ViewGroup) info.findViewById(cell)).getChildAt(1);
    }

    /** The unit drop-down of an input cell (right of its field). */
    private static View unit(UserInfoActivity info, int cell) {
        // Inside the cell's second child, child 1 is the unit drop-down beside the field.
        return ((ViewGroup) ((ViewGroup) info.findViewById(cell)).getChildAt(1)).getChildAt(1);
    }

    private static UserInfoActivity addScreen() {
        // With IsAdd set, an empty add form opens without going through the family list.
        Intent add = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("IsAdd", true);
        return Robolectric.buildActivity(UserInfoActivity.class, add).setup().get();
    }

    /**
     * Reads the message of the newest dialog, which is where the form's refusals appear.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void addedMemberIsSavedAndListed() throws Exception {
        clinic.signInWithOwnMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FamilyGroupActivity family = FamilyScreens.openFamily(main);
        family.findViewById(R.id.fab_add).performClick();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(family).getNextStartedActivity()).setup().get();

        type(info, R.id.user_name_input, "wang");
        // Choice 1 of the relation list is saved as 母亲, and choice 0 of sex as "0", as the
        // assertions below check.
        choose(valueRow(info, R.id.user_relation_ship_input), 1);
        choose(valueRow(info, R.id.user_sex_input), 0);
        valueRow(info, R.id.user_birthday_input).performClick();
        AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker picker = find(dateDialog.getWindow().getDecorView(), DatePicker.class);
        ((NumberPicker) picker.getChildAt(0)).setValue(1962);
        ((NumberPicker) picker.getChildAt(1)).setValue(3);
        ((NumberPicker) picker.getChildAt(2)).setValue(8);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date set by the OK button reach the birthday cell before the next fields
        // are filled.
        shadowOf(Looper.getMainLooper()).idle();
        type(info, R.id.user_height_input, "63");
        // Unit choice 1 is IN for height and LB for weight. The typed numbers are stored as typed,
        // with their units, and are not converted.
        choose(unit(info, R.id.user_height_input), 1);
        type(info, R.id.user_weight_input, "121");
        choose(unit(info, R.id.user_weight_input), 1);
        info.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(info::isFinishing);

        List<HomeUserEntity> others = DBInterface.instance().loadHomeUserNotMe();
        // The added member is the only one besides the signed-in member's own.
        assertEquals(1, others.size());
        FamilyMember wang = new FamilyMember(others.get(0).getId());
        assertEquals("wang", wang.getUserName());
        assertEquals("母亲", wang.getRelationShip());
        assertEquals("0", wang.getSex());
        assertEquals("1962-03-08", wang.getBirthday());
        assertEquals("63", wang.getHeight());
        assertEquals("IN", wang.getHeightUnit());
        assertEquals("121", wang.getWeight());
        assertEquals("LB", wang.getWeightUnit());
        ListView list = (ListView) family.findViewById(R.id.family_list);
        // The family screen stays open underneath, and row 1 of its list now shows the new member.
        assertTrue(FamilyScreens.row(list, 1), FamilyScreens.row(list, 1).startsWith("wang|母亲|"));
    }

    @Test
    public void editSavesToServerAndDatabaseWhileCancelSavesNothing() throws Exception {
        clinic.signInWithOwnMember();
        // The stored weight of this member is "68", which cancel must leave untouched.
        String motherId = ClinicFixture.saveMember("wang", "2", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FamilyGroupActivity family = FamilyScreens.openFamily(main);
        FamilyScreens.tapRow((ListView) family.findViewById(R.id.family_list), "wang");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(family).getNextStartedActivity()).setup().get();
        ActionBarMenuItem pencil = find(info.getWindow().getDecorView(), ActionBarMenuItem.class);
        View weight = ((InputCell) info.findViewById(R.id.user_weight_input)).getInputView();
        // An existing member opens in view mode, with the fields disabled until the pencil is
        // tapped.
        assertFalse(weight.isEnabled());

        pencil.performClick();
        assertTrue(weight.isEnabled());
        type(info, R.id.user_weight_input, "52");
        // Cancel returns to view mode: fields disabled, the pencil shown, the bottom bar gone, and
        // the typed 52 not stored.
        info.findViewById(R.id.btn_cancel).performClick();
        assertFalse(weight.isEnabled());
        assertEquals(View.VISIBLE, pencil.getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals("68", new FamilyMember(motherId).getWeight());

        pencil.performClick();
        type(info, R.id.user_name_input, "wang li");
        type(info, R.id.user_weight_input, "53");
        info.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(info::isFinishing);
        FamilyMember mother = new FamilyMember(motherId);
        assertEquals("wang li", mother.getUserName());
        assertEquals("53", mother.getWeight());
        // There is still only one other member, so saving an edit updates the record and adds
        // none.
        assertEquals(1, DBInterface.instance().loadHomeUserNotMe().size());
        assertTrue(FamilyScreens.row((ListView) family.findViewById(R.id.family_list), 1).startsWith("wang li|"));
    }

    @Test
    public void builtInAvatarChosenFromTheGridIsSaved() throws Exception {
        clinic.signInWithOwnMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserInfoActivity info = openOwnInfo(main);
        find(info.getWindow().getDecorView(), ActionBarMenuItem.class).performClick();

        info.findViewById(R.id.user_avatar_input).performClick();
        // Item 2 of the avatar dialog opens the grid, while item 1 is the album and item 0 the
        // camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult select = shadowOf(info).getNextStartedActivityForResult();
        AvatarSelectActivity grid = Robolectric.buildActivity(AvatarSelectActivity.class, select.intent).setup().get();
        RecyclerView avatars = find(grid.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(8, avatars.getAdapter().getItemCount());
        // The grid closes itself on a tap. Index 3 shows as avatar_woman1 and is saved as "3".
        avatars.getChildAt(3).performClick();
        assertTrue(grid.isFinishing());
        shadowOf(info).receiveResult(select.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        CloudImageView shown = find(info.findViewById(R.id.user_avatar_input), CloudImageView.class);
        assertEquals(R.drawable.avatar_woman1, shadowOf(shown.getDrawable()).getCreatedFromResId());

        info.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(info::isFinishing);
        assertEquals("3", new FamilyMember(DBInterface.instance().loadMy().getId()).getAvatar());
    }

    @Test
    public void albumPictureIsUploadedAndItsUrlBecomesTheAvatar() throws Exception {
        clinic.signInWithOwnMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserInfoActivity info = openOwnInfo(main);
        find(info.getWindow().getDecorView(), ActionBarMenuItem.class).performClick();
        File picture = folder.newFile("me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40×30 PNG gives the upload actual bytes to compare afterwards.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        info.findViewById(R.id.user_avatar_input).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // The file's URI is handed back as the album's result.
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Screens.waitFor(() -> "上传成功啦!".equals(ShadowToast.getTextOfLatestToast()));

        info.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(info::isFinishing);
        String avatar = new FamilyMember(DBInterface.instance().loadMy().getId()).getAvatar();
        // After saving, the avatar is a URL on the fixture's server.
        assertTrue(avatar, avatar.startsWith(clinic.server.baseUrl()));
        try (InputStream in = new URL(avatar).openStream()) {
            // The bytes served at that URL equal the file's bytes, so the picture was uploaded
            // unchanged.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), ByteStreams.toByteArray(in));
        }
    }

    @Test
    public void cameraPhotoIsUploadedToo() throws Exception {
        clinic.signInWithOwnMember();
        UserInfoActivity info = addScreen();
        info.findViewById(R.id.user_avatar_input).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The camera's result carries the photo as a bitmap in the "data" extra, as
        // ACTION_IMAGE_CAPTURE returns it when no output file is given.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, photo);
        Screens.waitFor(() -> "上传成功啦!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the drawer's header, which opens the current member's info. */
    private static UserInfoActivity openOwnInfo(MainActivity main) {
        // The header's clickable view is two levels above the UserSwitchCell, so the click goes to
        // that grandparent.
        View header = find(main.getWindow().getDecorView(), com.welritor.rhealth.ui.cell.UserSwitchCell.class);
        ((View) header.getParent().getParent()).performClick();
        return Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        clinic.signInWithOwnMember();
        UserInfoActivity info = addScreen();

        // Nothing has been filled in, so saving is refused with the infoComplete message and
        // nothing is stored.
        info.findViewById(R.id.btn_save).performClick();
        assertEquals(info.getString(R.string.infoComplete), alertMessage());
        assertFalse(info.isFinishing());
        assertTrue(DBInterface.instance().loadHomeUserNotMe().isEmpty());
    }

    @Test
    public void heightMustLieBetweenFiftyAndThreeHundredCm() throws Exception {
        clinic.signInWithOwnMember();
        UserInfoActivity info = addScreen();
        type(info, R.id.user_name_input, "wang");

        // Both 49 and 301 are refused with the same message and nothing is stored. The 300 tried
        // next is accepted, so the upper bound is inclusive.
        for (String refused : new String[]{"49", "301"}) {
            type(info, R.id.user_height_input, refused);
            info.findViewById(R.id.btn_save).performClick();
            assertEquals("身高数值超出范围!", alertMessage());
        }
        assertTrue(DBInterface.instance().loadHomeUserNotMe().isEmpty());
        type(info, R.id.user_height_input, "300");
        info.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(info::isFinishing);
        assertEquals("300", new FamilyMember(DBInterface.instance().loadHomeUserNotMe().get(0).getId()).getHeight());
    }

    @Test
    public void weightOverThreeHundredKgIsRefusedButNotInPounds() throws Exception {
        clinic.signInWithOwnMember();
        UserInfoActivity info = addScreen();
        type(info, R.id.user_name_input, "wang");
        type(info, R.id.user_weight_input, "301");

        info.findViewById(R.id.btn_save).performClick();
        assertEquals("体重数值超出范围!", alertMessage());
        assertTrue(DBInterface.instance().loadHomeUserNotMe().isEmpty());
        // With the unit switched to choice 1, pounds, the same 301 passes and is saved as "301".
        choose(unit(info, R.id.user_weight_input), 1);
        info.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(info::isFinishing);
        assertEquals("301", new FamilyMember(DBInterface.instance().loadHomeUserNotMe().get(0).getId()).getWeight());
    }

    @Test
    public void aChildsProfileClosesOnlyAfterTheWeighingHint() throws Exception {
        clinic.signInWithOwnMember();
        UserInfoActivity info = addScreen();
        type(info, R.id.user_name_input, "xiao");
        valueRow(info, R.id.user_birthday_input).performClick();
        AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) find(dateDialog.getWindow().getDecorView(), DatePicker.class).getChildAt(0)).setValue(2022);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        info.findViewById(R.id.btn_save).performClick();
        // The child's profile is stored before the hint appears, as the count of 1 shows. The
        // screen stays open until the hint's positive button is tapped.
        Screens.waitFor(() -> alertMessage().contains("小孩"));
        assertFalse(info.isFinishing());
        assertEquals(1, DBInterface.instance().loadHomeUserNotMe().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the button, after which the screen finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.isFinishing());
    }
}
