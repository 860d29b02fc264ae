/*
 * Shows one family member's profile (avatar, name, relationship, sex, birthday, height, weight)
 * and lets the user edit and save it. onCreate reads the launch extras and loads a FamilyMember
 * when an id is given. initViews then fills each input cell from that member or from defaults, and
 * edit mode is switched on or off. save validates the cell values, turns them into JSON with
 * buildNewMember or buildUpdatedMember, and hands that JSON to SyncManager, finishing or opening
 * the main screen when sync completes. Avatars come either from the built-in resource set, stored
 * as a number, or from a CameraTools photo that uploadAvatar sends through ApiClient, stored as
 * the returned URL.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.io.image.CameraTools;
import com.welritor.android.log.FileLog;
import com.welritor.android.time.FastDateFormat;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.api.ApiClient;
import com.welritor.rhealth.avatar.AppNavigator;
import com.welritor.rhealth.avatar.AvatarResources;
import com.welritor.rhealth.config.UserConfig;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserLabelEntity;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.library.ui.adapter.SpinnerAdapter;
import com.welritor.rhealth.library.ui.cell.InputCell;
import com.welritor.rhealth.library.ui.cell.InputDateCell;
import com.welritor.rhealth.library.ui.cell.InputSpinnerCell;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.sync.SyncManager;
import com.welritor.rhealth.ui.cell.AvatarInputCell;
import com.welritor.rhealth.xszk.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import upload.service.client.FileUploader;

public class UserInfoActivity extends BaseActionBarActivity {

    /**
     * Created at the end of onCreate. Activity results with any request code other than 0 are
     * forwarded to it, and its current picture path is carried across instance-state save and
     * restore.
     */
    private CameraTools cameraTools;

    /**
     * Set from the key_from_login extra. When true, the screen counts as the user's own profile,
     * starts in edit mode, saves through buildNewMember and opens the main activity after a
     * successful sync.
     */
    private boolean fromLogin = false;
    /**
     * Null when no key_user_id extra was passed. Every field then takes its default, and save
     * builds a new member instead of an update.
     */
    private FamilyMember member;


    /**
     * Created in onCreate with ApiClient.create and used only by uploadAvatar.
     */
    private ApiClient uploader;
    /**
     * Holds the most recent photo upload; it is replaced each time CameraTools finishes processing
     * a picture.
     */
    private AvatarUpload avatarUpload;
    /**
     * URL of a successfully uploaded photo. When it is non-empty, save stores it as the avatar
     * instead of avatarResId.
     */
    private String avatarUrl;
    /**
     * Index into AvatarResources for a built-in avatar. It is saved as its decimal string when no
     * uploaded URL exists, e.g. 3 becomes "3".
     */
    private int avatarResId = 0;
    private ActionBarMenuItem editItem;
    private AvatarInputCell avatarInput;
    private InputCell nameInput;
    private InputSpinnerCell relationShipInput;
    private InputSpinnerCell sexInput;
    private InputDateCell birthdayInput;
    private InputCell heightInput;
    private InputCell weightInput;
    private View tipBar;
    private View bottomBar;
    private boolean editing = false;

    /**
     * Applies one mode to all seven inputs and both bars at once. The edit menu item is shown only
     * while not editing, so it acts as the way into edit mode, and the cancel button leaves
     * through setEditMode(false). Every field it touches is assigned in initViews or onCreate, so
     * it must not run before those.
     */
    private void setEditMode(boolean editing) {
        this.editing = editing;
        avatarInput.setEnabled(this.editing);
        nameInput.setEnableEdit(this.editing);
        relationShipInput.setEnableEdit(this.editing);
        sexInput.setEnableEdit(this.editing);
        birthdayInput.setEnableEdit(this.editing);
        heightInput.setEnableEdit(this.editing);
        weightInput.setEnableEdit(this.editing);
        tipBar.setVisibility(this.editing ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(this.editing ? View.VISIBLE : View.GONE);
        editItem.setVisibility(this.editing ? View.GONE : View.VISIBLE);
    }


    /**
     * Builds the payload for a member that does not exist yet. Each of the seven labels gets its
     * own generated GUID and takes its value from the bundle key written by save. onlySelf marks
     * whether the member is the user's own profile.
     */
    private JsonNode buildNewMember(Bundle result, boolean onlySelf) {
        HomeUserLabelEntity avatarLabel = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("AVATAR").buildValue(result.getString("avatar")).build();
        HomeUserLabelEntity sexLabel = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("SEX").buildValue(result.getString("sex")).build();
        HomeUserLabelEntity birthdayLabel = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("BIRTHDAY").buildValue(result.getString("birthday")).build();
        HomeUserLabelEntity heightLabel = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("HEIGHT").buildValue(result.getString("height")).build();
        HomeUserLabelEntity heightUnitLabel = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("HEIGHT_UNIT").buildValue(result.getString("height_unit")).build();
        HomeUserLabelEntity weightLabel = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("WEIGHT").buildValue(result.getString("weight")).build();
        HomeUserLabelEntity weightUnitLabel = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("WEIGHT_UNIT").buildValue(result.getString("weight_unit")).build();

        FamilyMember.NewBuilder builder = new FamilyMember.NewBuilder()
                .withUserName(result.getString("user_name"))
                .withRelationShip(result.getString("user_relation_ship"))
                .withOnlySelf(onlySelf)
                .addLabel(avatarLabel)
                .addLabel(heightLabel)
                .addLabel(heightUnitLabel)
                .addLabel(weightLabel)
                .addLabel(weightUnitLabel)
                .addLabel(sexLabel)
                .addLabel(birthdayLabel);
        return builder.build();
    }

    /**
     * Builds the update payload from member.clone(), so the label edits are made on the clone. For
     * each of the seven keys, an existing label only has its value replaced and keeps its GUID; a
     * missing key gets a new label with a generated GUID. Name and relationship are then applied
     * through UpdateBuilder. Needs a non-null member, which save ensures by routing a null member
     * to buildNewMember.
     */
    private JsonNode buildUpdatedMember(Bundle bundle) {
        FamilyMember clone = member.clone();
        if (clone.containsKey("AVATAR")) {
            clone.get("AVATAR").setValue(bundle.getString("avatar"));
        } else {
            clone.put("AVATAR", new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("AVATAR").buildValue(bundle.getString("avatar")).build());

        }
        if (clone.containsKey("SEX")) {
            clone.get("SEX").setValue(bundle.getString("sex"));
        } else {
            clone.put("SEX", new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("SEX").buildValue(bundle.getString("sex")).build());
        }
        if (clone.containsKey("BIRTHDAY")) {
            clone.get("BIRTHDAY").setValue(bundle.getString("birthday"));
        } else {
            clone.put("BIRTHDAY", new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("BIRTHDAY").buildValue(bundle.getString("birthday")).build());
        }
        if (clone.containsKey("HEIGHT")) {
            clone.get("HEIGHT").setValue(bundle.getString("height"));
        } else {
            clone.put("HEIGHT", new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("HEIGHT").buildValue(bundle.getString("height")).build());
        }
        if (clone.containsKey("HEIGHT_UNIT")) {
            clone.get("HEIGHT_UNIT").setValue(bundle.getString("height_unit"));
        } else {
            clone.put("HEIGHT_UNIT", new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("HEIGHT_UNIT").buildValue(bundle.getString("height_unit")).build());
        }
        if (clone.containsKey("WEIGHT")) {
            clone.get("WEIGHT").setValue(bundle.getString("weight"));
        } else {
            clone.put("WEIGHT", new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("WEIGHT").buildValue(bundle.getString("weight")).build());
        }
        if (clone.containsKey("WEIGHT_UNIT")) {
            clone.get("WEIGHT_UNIT").setValue(bundle.getString("weight_unit"));
        } else {
            clone.put("WEIGHT_UNIT", new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("WEIGHT_UNIT").buildValue(bundle.getString("weight_unit")).build());
        }

        FamilyMember.UpdateBuilder builder = new FamilyMember.UpdateBuilder(clone)
                .withUserName(bundle.getString("user_name"))
                .withRelationShip(bundle.getString("user_relation_ship"));

        return builder.build();
    }

    private void initViews() {
        ScrollView scrollView = (ScrollView) findViewById(com.welritor.android.R.id.scrollView);
        scrollView.setVerticalScrollBarEnabled(false);

        avatarInput = (AvatarInputCell) findViewById(R.id.user_avatar_input);
        avatarInput.setClickable(true);
        avatarInput.setBackgroundResource(R.drawable.list_selector);
        // A new member starts with avatar "0". A numeric value is treated as an AvatarResources
        // index and its image is shown; any other value, such as a stored photo URL, is passed to
        // the cell as is.
        String avatar = member == null ? "0" : member.getAvatar();
        if (NumberChecks.isInteger(avatar)) {
            avatarResId = Integer.valueOf(avatar);
            avatarInput.setTextAndValue(AvatarResources.getInstance().getAvatar(avatarResId), getString(R.string.user_avatar), true);
        } else {
            avatarInput.setTextAndValue(avatar, getString(R.string.user_avatar), true);
        }
        avatarInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarDialog();
            }
        });

        nameInput = (InputCell) findViewById(R.id.user_name_input);
        nameInput.setMultiline(false);
        nameInput.setValueHint(getString(R.string.enterName));
        nameInput.setTitleAndValue(getString(R.string.name), member == null ? "" : member.getUserName());

        relationShipInput = (InputSpinnerCell) findViewById(R.id.user_relation_ship_input);
        // Relationship is asked only for other family members. For the user's own profile the row
        // is hidden and save sends "0".
        relationShipInput.setVisibility(isSelf() ? View.GONE : View.VISIBLE);
        if (!isSelf()) {
            relationShipInput.setNeedDivider(true);
            relationShipInput.setTitleAndValue(getString(R.string.relationship), "");
            List<SpinnerAdapter.OptionItem> items = new ArrayList<>();
            // Option values "1" to "5" pair with relationships entries 1 to 5; entry 0 is not
            // offered here.
            items.add(new SpinnerAdapter.OptionItem("1", UserConfig.getInstance().relationships[1]));
            items.add(new SpinnerAdapter.OptionItem("2", UserConfig.getInstance().relationships[2]));
            items.add(new SpinnerAdapter.OptionItem("3", UserConfig.getInstance().relationships[3]));
            items.add(new SpinnerAdapter.OptionItem("4", UserConfig.getInstance().relationships[4]));
            items.add(new SpinnerAdapter.OptionItem("5", UserConfig.getInstance().relationships[5]));
            // Converts the stored relationship value to a spinner position by subtracting one,
            // e.g. value 3 selects position 2, whose option value is "3". A new member starts at
            // position 0, which is value "1".
            relationShipInput.setItems(items, member == null ? 0 : member.getRelationShipValue() - 1);
        }

        sexInput = (InputSpinnerCell) findViewById(R.id.user_sex_input);
        sexInput.setTitleAndValue(getString(R.string.sex), "");
        sexInput.setNeedDivider(true);
        List<SpinnerAdapter.OptionItem> options = new ArrayList<>();
        options.add(new SpinnerAdapter.OptionItem("0", getString(R.string.female)));
        options.add(new SpinnerAdapter.OptionItem("1", getString(R.string.male)));
        // Position equals option value here: a stored sex value of 0 selects "0" and 1 selects
        // "1". A new member defaults to position 1.
        sexInput.setItems(options, member == null ? 1 : member.getSexValue());

        birthdayInput = (InputDateCell) findViewById(R.id.user_birthday_input);
        birthdayInput.setNeedDivider(true);
        birthdayInput.setTitleAndValue(getString(R.string.birthday), "");
        // A new member's birthday defaults to today's date eighteen years back. For a loaded
        // member, the stored yyyy-MM-dd string is parsed; if parsing fails, the error is logged
        // and the cell gets a null date.
        if (member == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 18);
            birthdayInput.setValue(calendar.getTime());
        } else {
            Date date = null;
            try {
                date = FastDateFormat.getInstance("yyyy-MM-dd").parse(member.getBirthday());
            } catch (ParseException e) {
                FileLog.e(e);
            }
            birthdayInput.setValue(date);
        }
        heightInput = (InputCell) findViewById(R.id.user_height_input);
        heightInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        heightInput.setMultiline(false);
        heightInput.setValueHint(getString(R.string.enterHeight));
        // Height defaults to "170" and weight to "60" when there is no member or the member has no
        // such label.
        heightInput.setTitleAndValue(getString(R.string.height), member == null || !member.containsKey("HEIGHT") ? "170" : member.getHeight());
        List<SpinnerAdapter.OptionItem> heightUnits = UserConfig.getInstance().getHeightUnitOptions();
        // Position 0 is chosen when the stored unit is "CM" and position 1 for any other unit. A
        // new member uses the unit position kept in UserConfig.
        heightInput.setItems(heightUnits, member == null ? UserConfig.getInstance().getHeightUnitIndex()
                : (member.getHeightUnit().equals("CM") ? 0 : 1));
        final MaterialEditText heightInputView = heightInput.getInputView();
        // The helper text, always shown and in red, serves as the inline range warning; setting an
        // empty string clears it.
        heightInputView.setHelperTextAlwaysShown(true);
        heightInputView.setHelperTextColor(getResources().getColor(com.welritor.android.R.color.md_red_600));
        heightInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the range on each text edit, using whatever unit is currently selected.
                // CM allows 50 to 300 and any other unit 20 to 120, bounds included. For example,
                // 170 passes in CM but shows the warning in the other unit, because 170 > 120.
                // Empty text just clears the warning.
                if (!TextUtils.isEmpty(s)) {
                    float height = Float.parseFloat(s.toString());
                    boolean isCm = heightInput.getUnit().value.equals("CM");
                    int MAX_HEIGHT = isCm ? 300 : 120;
                    int MIN_HEIGHT = isCm ? 50 : 20;
                    if (height > MAX_HEIGHT || height < MIN_HEIGHT) {
                        heightInputView.setHelperText("超出范围(50~300厘米或20~120英寸)");
                        return;
                    }
                }
                heightInputView.setHelperText("");
            }
        });

        weightInput = (InputCell) findViewById(R.id.user_weight_input);
        weightInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        weightInput.setMultiline(false);
        weightInput.setValueHint(getString(R.string.enterWeight));
        weightInput.setTitleAndValue(getString(R.string.weight), member == null || !member.containsKey("WEIGHT") ? "60" : member.getWeight());
        List<SpinnerAdapter.OptionItem> weightUnits = UserConfig.getInstance().getWeightUnitOptions();
        // Uses the same mapping as height: a stored "KG" selects position 0 and any other unit
        // selects position 1.
        weightInput.setItems(weightUnits, member == null ? UserConfig.getInstance().getWeightUnitIndex() : (member.getWeightUnit().equals("KG") ? 0 : 1));
        final MaterialEditText weightInputView = weightInput.getInputView();
        weightInputView.setHelperTextAlwaysShown(true);
        weightInputView.setHelperTextColor(getResources().getColor(com.welritor.android.R.color.md_red_600));
        weightInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Weight must be above zero and at most 300 in KG, or at most 650 in any other
                // unit. So 0 fails, 1 passes, and 301 passes only outside KG.
                if (!TextUtils.isEmpty(s)) {
                    float weight = Float.parseFloat(s.toString());
                    int MAX_WEIGHT = weightInput.getUnit().value.equals("KG") ? 300 : 650;
                    if (weight > MAX_WEIGHT || weight <= 0) {
                        weightInputView.setHelperText("超出范围(1~300千克或1~650磅)");
                        return;
                    }
                }
                weightInputView.setHelperText("");
            }
        });

        tipBar = findViewById(R.id.user_tip_bar);
        bottomBar = findViewById(R.id.bottom_bar);
    }

    /**
     * True in the login flow or when the loaded member reports itself as the current user. It
     * decides whether the relationship row is shown, which relationship save sends, and the
     * onlySelf flag of a new member.
     */
    private boolean isSelf() {
        return fromLogin || (member != null && member.isMe());
    }

    /**
     * Offers three choices by position. Choices 0 (take a photo) and 1 (pick from the gallery) go
     * through CameraTools, whose delegate then uploads the result. Choice 2 opens
     * AvatarSelectActivity with request code 0, whose result onActivityResult handles.
     */
    private void showAvatarDialog() {
        CharSequence[] items = new CharSequence[]{"拍摄照片", "从相册中选择", "选择默认图片"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(
                items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (i == 0) {
                            cameraTools.openCamera();
                        } else if (i == 1) {
                            cameraTools.openPicture();
                        } else if (i == 2) {
                            Intent selectGalleryIntent = new Intent(UserInfoActivity.this, AvatarSelectActivity.class);
                            startActivityForResult(selectGalleryIntent, 0);
                        }
                    }
                }
        );
        builder.create().show();
    }


    /**
     * Request code 0 belongs to AvatarSelectActivity. On RESULT_OK, its "avatar" int extra, or 0
     * if absent, becomes avatarResId and the cell shows that image. Every other request code,
     * whatever the result, goes to CameraTools.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (responseCode == Activity.RESULT_OK) {
                    avatarResId = data.getIntExtra("avatar", 0);
                    avatarInput.setValue(AvatarResources.getInstance().getAvatar(avatarResId));
                }
                break;
            default:
                cameraTools.onActivityResult(requestCode, responseCode, data);
        }
    }

    /**
     * Sets up the action bar, the save and cancel buttons, the member to show, the views and the
     * camera delegate; key_user_id chooses the member.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Intent intent = getIntent();
        fromLogin = intent.getBooleanExtra("key_from_login", false);
        String memberId = intent.hasExtra("key_user_id") ? intent.getStringExtra("key_user_id") : null;
        setContentView(R.layout.userinfo_layout, com.welritor.android.R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        ActionBarMenu menu = actionBar.createMenu();
        editItem = menu.addItem(1, R.drawable.ic_create_white_24dp);
        actionBar.setTitle(getResources().getString(R.string.userinfo));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is handled as back navigation; id 1 is the edit item added above and
                // toggles edit mode.
                if (id == -1) {
                    onBackPressed();
                } else if (id == 1) {
                    setEditMode(!editing);
                }
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });

        // member must be set here, before initViews, because initViews reads it for every initial
        // value.
        if (memberId != null) {
            member = new FamilyMember(memberId);
        } else {
            member = null;
        }
        initViews();
        // Edit mode starts on in the login flow or when the IsAdd extra is true; otherwise the
        // profile opens read-only until the edit item is pressed. setEditMode needs editItem and
        // every cell, so it runs after initViews.
        editing = fromLogin || intent.getBooleanExtra("IsAdd", false);
        setEditMode(editing);
        getIntent().getStringExtra("CHECKOUTUSER");
        uploader = ApiClient.create(this);
        // Each processed picture becomes a new AvatarUpload and is uploaded at once. Progress
        // stays shown until one of uploadAvatar's callbacks hides it.
        cameraTools = new CameraTools(this, new CameraTools.Delegate() {
            @Override
            public void onProcessCompleted(String path, String thumb) {
                avatarUpload = new AvatarUpload(path, thumb);
                needShowProgress("正在上传照片...");
                uploadAvatar();
            }
        });
    }


    /**
     * Runs after onCreate, so cameraTools already exists here. It restores the path of a picture
     * being taken, so that a camera result arriving after the activity was recreated can still
     * find its file.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (cameraTools != null) {
            cameraTools.currentPicturePath = bundle.getString("path");
        }
    }

    /**
     * Saves the in-progress picture path under "path" only when there is one;
     * onRestoreInstanceState reads the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outToState) {
        super.onSaveInstanceState(outToState);
        if (cameraTools != null && cameraTools.currentPicturePath != null) {
            outToState.putString("path", cameraTools.currentPicturePath);
        }
    }

    /**
     * The second setPositiveButton call replaces the first, so the dialog has one confirm button.
     * That button runs callback, or only closes the dialog when callback is null.
     */
    public void showAlert(String message, DialogInterface.OnClickListener callback) {
        new AlertDialog.Builder(this)
                .setPositiveButton("", null)
                .setMessage(message)
                .setTitle(getString(R.string.tips))
                .setPositiveButton("确定", callback)
                .create()
                .show();
    }

    /**
     * Progress is shown first, and each validation failure hides it again before returning. The
     * checks run in order: all three text fields filled, then height range, then weight range.
     * They use the same bounds as the inline watchers and show both an alert and the helper text
     * on failure. The values are then packed into a Bundle whose keys the two build methods read.
     */
    public void save() {
        needShowProgress(getString(R.string.savingPersonal));

        final String userName = nameInput.getValue();
        // Relationship is the spinner's option value, for example "3", except for the user's own
        // profile, which always sends "0".
        final String relationShip = isSelf() ? "0" : relationShipInput.getValue().value;
        final String sex = sexInput.getValue().value;
        final String birthday = birthdayInput.getValue();
        final String height = heightInput.getValue();
        final String heightUnit = heightInput.getUnit().value;
        final String weight = weightInput.getValue();
        final String weightUnit = weightInput.getUnit().value;
        // 检查信息是否填写完整
        if (!allFieldsFilled(height, weight, userName)) {
            showAlert(getString(R.string.infoComplete), null);
            needHideProgress();
            return;
        }

        // 检查身高范围
        float f = Float.parseFloat(height);
        // Example: height "25" in CM is below 50 and is rejected, while the same "25" in the other
        // unit passes, since 20 <= 25 <= 120.
        int MAX_HEIGHT = heightUnit.equals("CM") ? 300 : 120;
        int MIN_HEIGHT = heightUnit.equals("CM") ? 50 : 20;
        if (f > MAX_HEIGHT || f < MIN_HEIGHT) {
            showAlert("身高数值超出范围!", null);
            heightInput.getInputView().setHelperText("超出范围(50~300厘米或20~120英寸)");
            needHideProgress();
            return;
        }

        // 检查体重范围
        f = Float.parseFloat(weight);
        // The height bound variable is reused for the weight maximum: 300 for KG, otherwise 650.
        MAX_HEIGHT = weightUnit.equals("KG") ? 300 : 650;
        if (f > MAX_HEIGHT || f <= 0) {
            showAlert("体重数值超出范围!", null);
            weightInput.getInputView().setHelperText("超出范围(1~300千克或1~650磅)");
            needHideProgress();
            return;
        }

        Bundle result = new Bundle();
        result.putString("user_name", userName);
        result.putString("user_relation_ship", relationShip);
        result.putString("sex", sex);
        result.putString("birthday", birthday);
        result.putString("height", height);
        result.putString("height_unit", heightUnit);
        result.putString("weight", weight);
        result.putString("weight_unit", weightUnit);
        // An uploaded photo URL takes precedence. Otherwise the avatar is the resource index as a
        // string, e.g. "0" when nothing was chosen for a new member.
        result.putString("avatar", (avatarUrl == null || avatarUrl.equals("")) ? ("" + avatarResId) : avatarUrl);

        JsonNode value = null;
        // The login flow always creates a new member, even if an id was passed. Otherwise a loaded
        // member is updated and a missing one is created.
        if (fromLogin || member == null) {
            value = buildNewMember(result, isSelf());
        } else {
            value = buildUpdatedMember(result);
        }
        if (value == null) {
            return;
        }
        // SyncManager sends the JSON and reports back through this callback. On error, progress is
        // hidden and a toast is shown, and the screen stays open so the user can save again.
        SyncManager.getInstance().syncFamilyUsers(this, value, new SyncManager.SyncCallback() {
            @Override
            public void onError() {
                needHideProgress();
                Toast.makeText(getApplicationContext(), "信息保存失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompleted() {
                // After login, the main activity is started and measureFinished is posted before
                // this screen finishes.
                if (fromLogin) {
                    AppNavigator.startMainActivity(UserInfoActivity.this);
                    NotificationCenter.getInstance().postNotificationName(NotificationIds.measureFinished);
                }
                needHideProgress();

                // Age is the difference in calendar years only, so someone born 9 years before the
                // current year counts as 9, whatever the month. Under 10, a note about weighing
                // children is shown and the screen finishes only when its button is pressed. An
                // unparseable birthday skips the check and finishes directly.
                Date date = null;
                try {
                    date = FastDateFormat.getInstance("yyyy-MM-dd").parse(birthday);
                } catch (ParseException e) {
                    FileLog.e(e);
                }
                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    int thisYear = calendar.get(Calendar.YEAR);
                    calendar.setTime(date);
                    int year = calendar.get(Calendar.YEAR);
                    int age = thisYear - year;
                    if (age < 10) {
                        showAlert("年龄显示当前用户为小孩，测量体重时请先测量大人和小孩共同体重，再测量大人体重，差值即为小孩体重。", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        return;
                    }
                }

                finish();
            }
        });
    }

    /**
     * Tracks one photo upload. key is a random UUID made per instance and used as the upload key;
     * status, url and detail are filled in by updateUploadState.
     */
    public static class AvatarUpload {
        public enum UploadStatus {
            None,
            Failed,
            Completed
        }

        public final String localPath;
        public final String key = UUID.randomUUID().toString();
        public UploadStatus status;
        public String url;
        public String detail;


        public AvatarUpload(String localPath, String thumbPath) {
            this.localPath = localPath;
            UploadStatus initialStatus = UploadStatus.None;
        }
    }


    /**
     * Writes the outcome into the current avatarUpload, so one must exist. uploadAvatar calls it
     * from both of its upload callbacks.
     */
    public void updateUploadState(AvatarUpload.UploadStatus status, String url, String detail) {
        avatarUpload.status = status;
        avatarUpload.url = url;
        avatarUpload.detail = detail;
    }


    /**
     * Uploads avatarUpload's local file under its key. On success, the URL is recorded, then the
     * cell image, avatarUrl, progress and a toast are updated through runOnUIThread. On failure,
     * the message is stored, avatarUrl keeps its earlier value and a retry toast is shown.
     * Progress reports are ignored.
     */
    public void uploadAvatar() {
        uploader.upload(avatarUpload.key, avatarUpload.localPath, new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(String key, final String url) {
                updateUploadState(AvatarUpload.UploadStatus.Completed, url, "");
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        avatarInput.setAvatarViewUrl(url);
                        avatarUrl = url;
                        needHideProgress();
                        Toast.makeText(UserInfoActivity.this, "上传成功啦!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(String key, String message, String url) {
                updateUploadState(AvatarUpload.UploadStatus.Failed, null, message);
                Toast.makeText(UserInfoActivity.this, "上传照片异常,请重试!", Toast.LENGTH_SHORT).show();
                needHideProgress();
            }

            @Override
            public void onProgress(String key, Long progress) {

            }
        });
    }

    /**
     * Only these three text values are checked; birthday and the spinners are not. If any of them
     * is null or empty the form counts as incomplete, e.g. a blank weight returns false.
     */
    public boolean allFieldsFilled(String height, String weight, String name) {
        return height != null && weight != null && name != null && !height.equals("") && !weight.equals("") && !name.equals("");
    }
}
