/*
 * A compound LinearLayout that shows one room of a report: the room name, three rows of material
 * choices (floor, wall and ceiling, per the picker titles), a free-text requirement box and a row
 * of other needs. Each row is a LabelsView of selectable items, usually followed by an add label
 * whose click opens another screen. Material definitions arrive as a JSON string and are parsed
 * lazily into roomMaterialRoadWorkModels by getContent or findMaterialRoadWork, then filtered by
 * position type (1, 2, 3, or 8 for door rows) and space type. setInitData or setInitDoorWindow
 * supplies that JSON and space type, so it should come before setData or setDoorWindowData, whose
 * lookups otherwise find nothing. A non-null bean passed to setInitDoorWindow switches the three
 * material rows to doors, windows and 垭口 items, and the label click handlers branch on that mode.
 */
package cn.valririo.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaAreaBean;
import cn.valririo.bean.JiaHouseDoorWindowBean;
import cn.valririo.bean.JiaRoomIndividualNeedItemBean;
import cn.valririo.bean.JiaRoomMaterialRoadWorkBean;
import cn.valririo.bean.ReportMaterialModel;
import cn.valririo.bean.ReportNeedModel;
import cn.valririo.bean.ReportRoomModel;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.GSONUtil;

import com.donkingliang.labels.LabelsView;
import com.google.gson.reflect.TypeToken;
import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

public class ReportRoomView extends LinearLayout implements View.OnClickListener {

    TextView txtRoomName;
    //地面材料
    TextView txtFloorTitle;
    /**
     * Tapping it opens the picker for floor materials; getContent also stores, as this view's tag,
     * the candidate beans for the names shown.
     */
    TextView txtFloor;
    /**
     * Holds the chosen floor material's basic decoration items; in door-window mode it holds door
     * items instead.
     */
    LabelsView layoutFloorItem;

    //墙面材料
    TextView txtWallTitle;
    /**
     * Same role as txtFloor, for position type 2.
     */
    TextView txtWall;
    /**
     * Wall decoration items, or window items in door-window mode.
     */
    LabelsView layoutWallItem;

    //顶面材料
    TextView txtRoofTitle;
    /**
     * Same role as txtFloor, for position type 3.
     */
    TextView txtRoof;
    /**
     * Ceiling decoration items, or 垭口 items in door-window mode.
     */
    LabelsView layoutRoofItem;

    /**
     * Other-need labels backed by otherNeeds; its add label opens the need selection screen with a
     * copy of that list.
     */
    LabelsView layoutOtherItem;

    /**
     * Prefilled from reqDesc in showData and read back by getDescContent; its container is hidden
     * in door-window mode.
     */
    EditText editRequirement;
    LinearLayout layoutRequirement;


    /**
     * Title rows, all hidden in door-window mode and shown again one by one when the matching list
     * has entries.
     */
    LinearLayout layoutFloorTitle;
    LinearLayout layoutWallTitle;
    LinearLayout layoutRoofTitle;
    LinearLayout layoutOtherTitle;

    private Context context;
    private List<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration> floorMeaterialRoadWork;
    private List<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration> wallMeaterialRoadWork;
    private List<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration> roofMeaterialRoadWork;
    /**
     * Refers to whichever list showData or addOtherItem last assigned, not a copy, so it and the
     * model's otherNeedArray are the same object after showData.
     */
    private List<ReportNeedModel> otherNeeds;

    private ReportRoomModel roomModel;
    private JiaAreaBean roomAreaModel;
    private List<JiaRoomIndividualNeedItemBean> roomIndividualNeedItemModelList;
    /**
     * Parsed cache of materialRoadWorkJsonStr. It is filled on the first lookup and never
     * reparsed, so a JSON string stored after that point has no effect on lookups.
     */
    private List<JiaRoomMaterialRoadWorkBean> roomMaterialRoadWorkModels;
    private String materialRoadWorkJsonStr;
    /**
     * Passed to the need selection screen and returned by getRoomIndex.
     */
    private int roomIndex;
    /**
     * Space type that getContent and showData filter materials by; door-window lookups use 3
     * instead.
     */
    private int materialSpaceType;
    private CustomTextPicker customTextPicker;
    /**
     * Material chosen for each row, set by the picker handler or by showData. It stays null until
     * then, or when the saved name has no match; its id and positionType feed the edit-need
     * screen.
     */
    private JiaRoomMaterialRoadWorkBean checkedFloorMeaterial;
    private JiaRoomMaterialRoadWorkBean checkedWallMeaterial;
    private JiaRoomMaterialRoadWorkBean checkedRoofMeaterial;

    /**
     * Door-mode material beans found with position type 8 and space type 3; null when the JSON has
     * no such entry.
     */
    private JiaRoomMaterialRoadWorkBean checkedDoorMeaterial;
    private JiaRoomMaterialRoadWorkBean checkedWindowMeaterial;
    private JiaRoomMaterialRoadWorkBean checkedYaKouMeaterial;

    /**
     * Saved door, window and 垭口 selections whose basicMaterialArray names decide which labels
     * showDoorWindowData preselects.
     */
    private ReportMaterialModel doorMeaterial;
    private ReportMaterialModel windowMeaterial;
    private ReportMaterialModel yaKouMeaterial;


    /**
     * Non-null only after setInitDoorWindow got a bean; the label click handlers test it to choose
     * between room editing and door-window editing.
     */
    private JiaHouseDoorWindowBean jiaHouseDoorWindowBean;

    /**
     * Both constructors go through initView, so creating the view in code or from XML builds the
     * same children and listeners.
     */
    public ReportRoomView(Context context) {
        super(context);
        initView(context);
    }

    public ReportRoomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout without a parent and adds it as the only child, so the inflated root's
     * own layout params are not applied. All child lookups must run on the inflated view before
     * initListener, called last, attaches listeners to them.
     */
    private void initView(Context context){
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_report_room,null);
        txtRoomName = view.findViewById(R.id.txt_room_name);
        txtFloorTitle = view.findViewById(R.id.txt_floor_title);
        txtFloor = view.findViewById(R.id.txt_floor);
        layoutFloorItem = view.findViewById(R.id.layout_floor_item);
        txtWallTitle = view.findViewById(R.id.txt_wall_title);
        txtWall = view.findViewById(R.id.txt_wall);
        layoutWallItem = view.findViewById(R.id.layout_wall_item);
        txtRoofTitle = view.findViewById(R.id.txt_roof_title);
        txtRoof = view.findViewById(R.id.txt_roof);
        layoutRoofItem = view.findViewById(R.id.layout_roof_item);
        layoutOtherItem = view.findViewById(R.id.layout_other_item);
        editRequirement = view.findViewById(R.id.edit_zdxq);
        layoutRequirement = view.findViewById(R.id.layout_zdxq);

        layoutFloorTitle = view.findViewById(R.id.layout_floor_title);
        layoutWallTitle = view.findViewById(R.id.layout_wall_title);
        layoutRoofTitle = view.findViewById(R.id.layout_roof_title);
        layoutOtherTitle = view.findViewById(R.id.layout_other_title);

        addView(view);
        floorMeaterialRoadWork = new ArrayList<>();
        wallMeaterialRoadWork = new ArrayList<>();
        roofMeaterialRoadWork = new ArrayList<>();
        otherNeeds = new ArrayList<>();

        // Runs when a value is picked. The TextView's tag holds the bean list getContent built
        // alongside the names shown, so the chosen name is matched back to its bean. Example:
        // picking a name from the floor list finds a bean with positionType 1, stores it as
        // checkedFloorMeaterial and clears the floor labels before they are refilled below.
        customTextPicker = new CustomTextPicker(context, new CustomTextPicker.ResultHandler() {
            @Override
            public void handle(TextView txtTextView, String textValue) {
                txtTextView.setText(textValue);
                List<JiaRoomMaterialRoadWorkBean> meaterialRoadWorks = (List<JiaRoomMaterialRoadWorkBean>) txtTextView.getTag();
                JiaRoomMaterialRoadWorkBean meaterialRoadWork = null;
                for (JiaRoomMaterialRoadWorkBean deco : meaterialRoadWorks){
                    if (TextUtils.equals(deco.name,textValue)){
                        meaterialRoadWork = deco;
                        switch (deco.positionType){
                            case 1:
                                checkedFloorMeaterial = deco;
                                layoutFloorItem.clearLabel(true);
                                break;
                            case 2:
                                checkedWallMeaterial = deco;
                                layoutWallItem.clearLabel(true);
                                break;
                            case 3:
                                checkedRoofMeaterial = deco;
                                layoutRoofItem.clearLabel(true);
                                break;
                        }
                        // The first bean with that name wins; later beans with the same name are
                        // not checked.
                        break;
                    }
                }
                // A name with no matching bean leaves the new text in place but the checked
                // material and labels unchanged.
                if (meaterialRoadWork == null)
                    return;
                List<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration> decorationList = meaterialRoadWork.ext.basicDecoration;
                // A material with decoration items shows them all preselected; one with none only
                // makes the already cleared row visible.
                if (decorationList!=null && decorationList.size() > 0){
                    // Sized to the list because showDecoration writes one index into each slot.
                    int[] selections = new int[decorationList.size()];
                    showDecoration(meaterialRoadWork.positionType, decorationList,selections);
                }else {
                    switch (meaterialRoadWork.positionType){
                        case 1:
                            layoutFloorItem.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            layoutWallItem.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            layoutRoofItem.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        });
        customTextPicker.setIsLoop(false);
        initListener();
    }

    /**
     * The JSON is stored even when the bean is null, so a null bean keeps normal room mode while
     * still allowing lookups.
     */
    public void setInitDoorWindow(JiaHouseDoorWindowBean jiaHouseDoorWindowBean,String materialRoadWorkJsonStr){
        this.materialRoadWorkJsonStr = materialRoadWorkJsonStr;
        if (jiaHouseDoorWindowBean  == null){
            return;
        }
        this.jiaHouseDoorWindowBean = jiaHouseDoorWindowBean;
        // Everything is hidden first; each of the three rows is shown again only when its list in
        // the bean has at least one entry.
        layoutRequirement.setVisibility(GONE);

        txtFloor.setVisibility(GONE);
        txtWall.setVisibility(GONE);
        txtRoof.setVisibility(GONE);

        layoutFloorTitle.setVisibility(GONE);
        layoutWallTitle.setVisibility(GONE);
        layoutRoofTitle.setVisibility(GONE);
        layoutOtherTitle.setVisibility(GONE);

        if (jiaHouseDoorWindowBean.doorList != null && jiaHouseDoorWindowBean.doorList.size() > 0){
            layoutFloorTitle.setVisibility(VISIBLE);
            txtFloorTitle.setText("房门");
            // Door materials use position type 8 and space type 3 regardless of materialSpaceType.
            // The row and its add label appear even without a match, in which case no labels are
            // set and checkedDoorMeaterial becomes null.
            JiaRoomMaterialRoadWorkBean deco = findMaterialRoadWork(8, "房门", 3);
            layoutFloorItem.setVisibility(VISIBLE);
            if (deco != null && deco.ext != null && deco.ext.basicDecoration != null) {
                layoutFloorItem.setLabels(deco.ext.basicDecoration, new LabelsView.LabelTextProvider<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration data) {
                        return data.name;
                    }
                });
            }
            layoutFloorItem.insertAddLabel(true);
            checkedDoorMeaterial = deco;
        }

        if (jiaHouseDoorWindowBean.windowList != null && jiaHouseDoorWindowBean.windowList.size() > 0){
            layoutWallTitle.setVisibility(VISIBLE);
            txtWallTitle.setText("窗户");
            // Same lookup as for doors, with the window name; a missed match leaves
            // checkedWindowMeaterial null.
            JiaRoomMaterialRoadWorkBean deco = findMaterialRoadWork(8, "窗户", 3);
            layoutWallItem.setVisibility(VISIBLE);
            if (deco != null && deco.ext != null && deco.ext.basicDecoration != null) {
                layoutWallItem.setLabels(deco.ext.basicDecoration, new LabelsView.LabelTextProvider<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration data) {
                        return data.name;
                    }
                });
            }
            layoutWallItem.insertAddLabel(true);
            checkedWindowMeaterial = deco;
        }

        if (jiaHouseDoorWindowBean.yakouList != null && jiaHouseDoorWindowBean.yakouList.size() > 0){
            layoutRoofTitle.setVisibility(VISIBLE);
            txtRoofTitle.setText("垭口");
            // Same lookup again for 垭口 items; a missed match leaves checkedYaKouMeaterial null.
            JiaRoomMaterialRoadWorkBean deco = findMaterialRoadWork(8, "垭口", 3);
            layoutRoofItem.setVisibility(VISIBLE);
            if (deco != null && deco.ext != null && deco.ext.basicDecoration != null) {
                layoutRoofItem.setLabels(deco.ext.basicDecoration, new LabelsView.LabelTextProvider<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration data) {
                        return data.name;
                    }
                });
            }
            layoutRoofItem.insertAddLabel(true);
            checkedYaKouMeaterial = deco;
        }

    }

    /**
     * Stores the room's index, area, space type and need items, plus the JSON for later lookups,
     * unless the cache was already filled. Only the other-needs row is prepared here, holding just
     * its add label.
     */
    public void setInitData(int roomIndex,JiaAreaBean roomAreaModel,int materialSpaceType,
                            List<JiaRoomIndividualNeedItemBean> roomIndividualNeedItemModelList,
                            String materialRoadWorkJsonStr){
        this.roomIndex = roomIndex;
        this.roomAreaModel = roomAreaModel;
        this.materialSpaceType = materialSpaceType;
        this.roomIndividualNeedItemModelList = roomIndividualNeedItemModelList;
        this.materialRoadWorkJsonStr = materialRoadWorkJsonStr;

        layoutOtherItem.setVisibility(VISIBLE);
        layoutOtherItem.insertAddLabel(false);
    }

    /**
     * Should follow setInitDoorWindow, since preselection matches against the checked door, window
     * and 垭口 materials found there.
     */
    public void setDoorWindowData(ReportMaterialModel doorMeaterial,ReportMaterialModel windowMeaterial, ReportMaterialModel yakouMeaterial){
        this.doorMeaterial = doorMeaterial;
        this.windowMeaterial = windowMeaterial;
        this.yaKouMeaterial = yakouMeaterial;

        showDoorWindowData();
    }

    /**
     * For each row, selects the indexes of decoration items whose name appears in the saved
     * basicMaterialArray, in decoration order. Example: decorations [A, B, C] and saved names [C,
     * A] give selections [0, 2]. A null saved model, a null list or a null checked material leaves
     * that row's selection untouched.
     */
    public void showDoorWindowData(){
        if (doorMeaterial != null && doorMeaterial.basicMaterialArray != null){
            if (checkedDoorMeaterial != null && checkedDoorMeaterial.ext != null && checkedDoorMeaterial.ext.basicDecoration != null){
                List<Integer> selections = new ArrayList<>();
                for (int j=0; j < checkedDoorMeaterial.ext.basicDecoration.size();j++){
                    JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration deco = checkedDoorMeaterial.ext.basicDecoration.get(j);
                    for (int i=0;i<doorMeaterial.basicMaterialArray.size();i++) {
                        ReportNeedModel reportNeedModel = doorMeaterial.basicMaterialArray.get(i);
                        if (TextUtils.equals(deco.name, reportNeedModel.name)) {
                            selections.add(j);
                            // Stopping at the first match adds each index once, even if a saved
                            // name repeats.
                            break;
                        }
                    }
                }
                layoutFloorItem.setSelects(selections);
            }
        }
        // Same matching as for doors, against the window row.
        if (windowMeaterial != null && windowMeaterial.basicMaterialArray != null){
            if (checkedWindowMeaterial != null && checkedWindowMeaterial.ext != null && checkedWindowMeaterial.ext.basicDecoration != null){
                List<Integer> selections = new ArrayList<>();
                for (int j=0; j < checkedWindowMeaterial.ext.basicDecoration.size();j++){
                    JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration deco = checkedWindowMeaterial.ext.basicDecoration.get(j);
                    for (int i=0;i<windowMeaterial.basicMaterialArray.size();i++){
                        ReportNeedModel decoration = windowMeaterial.basicMaterialArray.get(i);
                        if (TextUtils.equals(deco.name,decoration.name)){
                            selections.add(j);
                            break;
                        }
                    }
                }
                layoutWallItem.setSelects(selections);
            }
        }
        // Same matching again, against the 垭口 row.
        if (yaKouMeaterial != null && yaKouMeaterial.basicMaterialArray != null){
            if (checkedYaKouMeaterial != null && checkedYaKouMeaterial.ext != null && checkedYaKouMeaterial.ext.basicDecoration != null){
                List<Integer> selections = new ArrayList<>();
                for (int j=0; j < checkedYaKouMeaterial.ext.basicDecoration.size();j++){
                    JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration deco = checkedYaKouMeaterial.ext.basicDecoration.get(j);
                    for (int i=0;i<yaKouMeaterial.basicMaterialArray.size();i++){
                        ReportNeedModel decoration = yaKouMeaterial.basicMaterialArray.get(i);
                        if (TextUtils.equals(decoration.name,deco.name)){
                            selections.add(j);
                            break;
                        }
                    }
                }
                layoutRoofItem.setSelects(selections);
            }
        }
    }


    /**
     * Keeps the model so showData can be called again later to redraw it.
     */
    public void setData(ReportRoomModel roomModel){
        this.roomModel = roomModel;

        showData();
    }

    /**
     * Only the first entry of each of floorArray, wallArray and roofArray is shown; further
     * entries are ignored, and a null model leaves the view as it was.
     */
    public void showData(){
        if (roomModel == null)
            return;

        // An empty or null reqDesc clears any text already in the field.
        if (TextUtils.isEmpty(roomModel.reqDesc)){
            editRequirement.setText("");
        }else {
            editRequirement.setText(roomModel.reqDesc);
        }

        if (roomModel.floorArray != null && roomModel.floorArray.size() > 0){
            txtFloor.setText(roomModel.floorArray.get(0).materialName);
            List<Integer> selections = new ArrayList<>();
            // The material is looked up by the row's position type, the saved name and the room's
            // space type. With no match, no labels are set and checkedFloorMeaterial becomes null,
            // though the row and its add label are still shown.
            JiaRoomMaterialRoadWorkBean deco = findMaterialRoadWork(1,roomModel.floorArray.get(0).materialName,materialSpaceType);
            if (deco != null && deco.ext != null && deco.ext.basicDecoration != null && roomModel.floorArray.get(0).basicMaterialArray != null) {

                // Equal counts are taken to mean every item is selected, without comparing names.
                // Example: 3 decorations and 3 saved items select [0, 1, 2] even if one saved name
                // differs from every decoration.
                if (deco.ext.basicDecoration.size() == roomModel.floorArray.get(0).basicMaterialArray.size()){
                    for (int i = 0; i < deco.ext.basicDecoration.size(); i++) {
                        selections.add(i);
                    }
                }else {
                    // The inner loop has no break, so a saved list naming the same item twice adds
                    // that index twice.
                    for (int i = 0; i < deco.ext.basicDecoration.size(); i++) {
                        for (int j = 0; j < roomModel.floorArray.get(0).basicMaterialArray.size(); j++) {
                            if (TextUtils.equals(roomModel.floorArray.get(0).basicMaterialArray.get(j).name, deco.ext.basicDecoration.get(i).name)) {
                                selections.add(i);
                            }
                        }
                    }
                }

                layoutFloorItem.setVisibility(VISIBLE);
                layoutFloorItem.setLabels(deco.ext.basicDecoration, new LabelsView.LabelTextProvider<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration data) {
                        return data.name;
                    }
                });
                layoutFloorItem.setSelects(selections);
            }else if (deco != null && deco.ext != null && deco.ext.basicDecoration != null){
                layoutFloorItem.setVisibility(VISIBLE);
                layoutFloorItem.setLabels(deco.ext.basicDecoration, new LabelsView.LabelTextProvider<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration data) {
                        return data.name;
                    }
                });
            }
            // Makes sure the row is visible even when no material matched and neither branch ran.
            if (layoutFloorItem.getVisibility() != VISIBLE){
                layoutFloorItem.setVisibility(VISIBLE);
            }
            layoutFloorItem.insertAddLabel(true);
            checkedFloorMeaterial = deco;
        }

        // Same steps as the floor row, with position type 2 and the wall widgets.
        if (roomModel.wallArray != null && roomModel.wallArray.size() > 0){
            txtWall.setText(roomModel.wallArray.get(0).materialName);
            List<Integer> selections = new ArrayList<>();
            JiaRoomMaterialRoadWorkBean deco = findMaterialRoadWork(2,roomModel.wallArray.get(0).materialName,materialSpaceType);
            if (deco != null && deco.ext != null && deco.ext.basicDecoration != null && roomModel.wallArray.get(0).basicMaterialArray != null) {
                if (deco.ext.basicDecoration.size() == roomModel.wallArray.get(0).basicMaterialArray.size()){
                    for (int i = 0; i < deco.ext.basicDecoration.size(); i++) {
                        selections.add(i);
                    }
                }else {
                    for (int i = 0; i < deco.ext.basicDecoration.size(); i++) {
                        for (int j = 0; j < roomModel.wallArray.get(0).basicMaterialArray.size(); j++) {
                            if (TextUtils.equals(roomModel.wallArray.get(0).basicMaterialArray.get(j).name, deco.ext.basicDecoration.get(i).name)) {
                                selections.add(i);
                            }
                        }
                    }
                }

                layoutWallItem.setVisibility(VISIBLE);
                layoutWallItem.setLabels(deco.ext.basicDecoration, new LabelsView.LabelTextProvider<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration data) {
                        return data.name;
                    }
                });
                layoutWallItem.setSelects(selections);
            }else if (deco != null && deco.ext != null && deco.ext.basicDecoration != null){
                layoutWallItem.setVisibility(VISIBLE);
                layoutWallItem.setLabels(deco.ext.basicDecoration, new LabelsView.LabelTextProvider<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration data) {
                        return data.name;
                    }
                });
            }
            if (layoutWallItem.getVisibility() != VISIBLE){
                layoutWallItem.setVisibility(VISIBLE);
            }
            layoutWallItem.insertAddLabel(true);
            checkedWallMeaterial = deco;
        }

        // Same steps as the floor row, with position type 3 and the ceiling widgets.
        if (roomModel.roofArray != null && roomModel.roofArray.size() > 0){
            txtRoof.setText(roomModel.roofArray.get(0).materialName);
            List<Integer> selections = new ArrayList<>();
            JiaRoomMaterialRoadWorkBean deco = findMaterialRoadWork(3,roomModel.roofArray.get(0).materialName,materialSpaceType);
            if (deco != null && deco.ext != null && deco.ext.basicDecoration != null && roomModel.roofArray.get(0).basicMaterialArray != null) {
                if (deco.ext.basicDecoration.size() == roomModel.roofArray.get(0).basicMaterialArray.size()){
                    for (int i = 0; i < deco.ext.basicDecoration.size(); i++) {
                        selections.add(i);
                    }
                }else {
                    for (int i = 0; i < deco.ext.basicDecoration.size(); i++) {
                        for (int j = 0; j < roomModel.roofArray.get(0).basicMaterialArray.size(); j++) {
                            if (TextUtils.equals(roomModel.roofArray.get(0).basicMaterialArray.get(j).name, deco.ext.basicDecoration.get(i).name)) {
                                selections.add(i);
                            }
                        }
                    }
                }

                layoutRoofItem.setVisibility(VISIBLE);
                layoutRoofItem.setLabels(deco.ext.basicDecoration, new LabelsView.LabelTextProvider<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration data) {
                        return data.name;
                    }
                });
                layoutRoofItem.setSelects(selections);
            }else if (deco != null && deco.ext != null && deco.ext.basicDecoration != null){
                layoutRoofItem.setVisibility(VISIBLE);
                layoutRoofItem.setLabels(deco.ext.basicDecoration, new LabelsView.LabelTextProvider<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration data) {
                        return data.name;
                    }
                });
            }
            if (layoutRoofItem.getVisibility() != VISIBLE){
                layoutRoofItem.setVisibility(VISIBLE);
            }
            layoutRoofItem.insertAddLabel(true);
            checkedRoofMeaterial = deco;
        }

        // The other-needs row is rebuilt from scratch: removeAllViews drops old labels, and
        // otherNeeds then refers to the model's own list, which may be null.
        layoutOtherItem.setVisibility(VISIBLE);
        layoutOtherItem.removeAllViews();
        otherNeeds = roomModel.otherNeedArray;
        if (otherNeeds != null && otherNeeds.size() > 0) {
            layoutOtherItem.setLabels(otherNeeds, new LabelsView.LabelTextProvider<ReportNeedModel>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, ReportNeedModel data) {
                    return data.name;
                }
            });
            // Every saved need starts selected.
            List<Integer> selections = new ArrayList<>();
            for (int i = 0; i < otherNeeds.size(); i++) {
                selections.add(i);
            }
            layoutOtherItem.setSelects(selections);
        }
        // The add label is appended even when there are no needs, so the user can still add some.
        layoutOtherItem.insertAddLabel(false);
    }

    /**
     * Replaces, rather than appends to, the current other needs and selects every item; null or
     * empty input leaves the row as it was.
     */
    public void addOtherItem(List<ReportNeedModel> needModels){
        if (needModels != null && needModels.size() > 0) {
            otherNeeds = needModels;
            layoutOtherItem.setLabels(otherNeeds, new LabelsView.LabelTextProvider<ReportNeedModel>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, ReportNeedModel data) {
                    return data.name;
                }
            });
            layoutOtherItem.insertAddLabel(false);
            List<Integer> selections = new ArrayList<>();
            for (int i = 0; i < otherNeeds.size(); i++) {
                selections.add(i);
            }
            layoutOtherItem.setSelects(selections);
        }
    }

    /**
     * Shows the list in the row for type 1, 2 or 3 and selects every item; any other type does
     * nothing. selections must have at least decorationList.size() slots, because index i is
     * written to slot i; the picker handler passes an array of exactly that size.
     */
    public void showDecoration(int type,List<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration> decorationList ,int[] selections){
        switch (type){
            case 1:
                layoutFloorItem.setVisibility(VISIBLE);
                layoutFloorItem.setLabels(decorationList, new LabelsView.LabelTextProvider<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration data) {
                        return data.name;
                    }
                });
                for (int i = 0;i < decorationList.size(); i++){
                    selections[i] = i;
                }

                layoutFloorItem.setSelects(selections);
                layoutFloorItem.insertAddLabel(true);
                break;
            case 2:
                layoutWallItem.setVisibility(VISIBLE);
                layoutWallItem.setLabels(decorationList, new LabelsView.LabelTextProvider<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration data) {
                        return data.name;
                    }
                });

                for (int i = 0;i < decorationList.size(); i++){
                    selections[i] = i;
                }
                layoutWallItem.setSelects(selections);
                layoutWallItem.insertAddLabel(true);
                break;
            case 3:
                layoutRoofItem.setVisibility(VISIBLE);
                layoutRoofItem.setLabels(decorationList, new LabelsView.LabelTextProvider<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration data) {
                        return data.name;
                    }
                });

                for (int i = 0;i < decorationList.size(); i++){
                    selections[i] = i;
                }
                layoutRoofItem.setSelects(selections);
                layoutRoofItem.insertAddLabel(true);
                break;
        }
    }


    /**
     * Material texts open the picker through onClick; label clicks in each row lead to editing or
     * need selection screens.
     */
    private void initListener(){
        txtFloor.setOnClickListener(this);
        txtRoof.setOnClickListener(this);
        txtWall.setOnClickListener(this);
        layoutFloorItem.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // Only position -1 leads anywhere; every other label position is ignored by this
                // handler.
                switch (position){
                    case -1:
                        // In room mode the edit screen gets the checked floor material's id and
                        // positionType, the room title and the codes 2 and 1, and nothing opens
                        // until a material is chosen. In door-window mode it gets the door
                        // material with a fixed title and the codes 6 and 1.
                        if (jiaHouseDoorWindowBean == null){
                            if (checkedFloorMeaterial != null)
                                IntentUtil.getInstance().toEditNeedActivity((Activity) context,checkedFloorMeaterial.id,getTitle(),checkedFloorMeaterial.positionType,2,1);
                        }else {
                            IntentUtil.getInstance().toEditNeedActivity((Activity) context,checkedDoorMeaterial.id,"房门",checkedDoorMeaterial.positionType,6,1);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        layoutWallItem.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                switch (position){
                    case -1:
                        // Same branching as the floor row, using the wall material in room mode
                        // and the window material otherwise.
                        if (jiaHouseDoorWindowBean == null){
                            if (checkedWallMeaterial != null)
                                IntentUtil.getInstance().toEditNeedActivity((Activity) context,checkedWallMeaterial.id,getTitle(),checkedWallMeaterial.positionType,2,1);
                        }else {
                            IntentUtil.getInstance().toEditNeedActivity((Activity) context,checkedWindowMeaterial.id,"窗户",checkedWindowMeaterial.positionType,6,1);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        layoutRoofItem.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                switch (position){
                    case -1:
                        // Same branching again, using the ceiling material in room mode and the 垭口
                        // material otherwise.
                        if (jiaHouseDoorWindowBean == null){
                            if (checkedRoofMeaterial != null)
                                IntentUtil.getInstance().toEditNeedActivity((Activity) context,checkedRoofMeaterial.id,getTitle(),checkedRoofMeaterial.positionType,2,1);
                        }else {
                            IntentUtil.getInstance().toEditNeedActivity((Activity) context,checkedYaKouMeaterial.id,"垭口",checkedYaKouMeaterial.positionType,6,1);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        layoutOtherItem.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                switch (position){
                    case -1:
                        // Passes roomIndex and a copy of otherNeeds, so the list handed to the
                        // selection screen is not the one this view holds.
                        IntentUtil.getInstance().toJiaSelectNeedItemActivity((Activity) context, roomIndex,false, new ArrayList<>(otherNeeds), 2);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showInitData(){

    }

    /**
     * getTitle reads this text back, and in room mode it becomes the edit screen's title.
     */
    public void setTitle(String roomName){
        txtRoomName.setText(roomName);
    }

    public String getTitle(){
        return txtRoomName.getText().toString();
    }

    /**
     * The requirement text as typed, which may differ from the reqDesc loaded by showData.
     */
    public String getDescContent(){
        return editRequirement.getText().toString();
    }

    public JiaAreaBean getRoomArea(){
        return roomAreaModel;
    }

    /**
     * Selected floor decoration items, or a new empty list when LabelsView reports none, so
     * callers never get null.
     */
    public List<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration> getCheckedFloorRoadWork(){
        return layoutFloorItem.getSelectLabelDatas() == null ? new ArrayList<>() : layoutFloorItem.getSelectLabelDatas();
    }

    /**
     * The material bean itself, as opposed to its selected items returned above.
     */
    public JiaRoomMaterialRoadWorkBean getCheckedFloorMaterial(){
        return checkedFloorMeaterial;
    }

    /**
     * Same null rule as getCheckedFloorRoadWork, for the wall row.
     */
    public List<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration> getCheckedWallRoadWork(){
        return layoutWallItem.getSelectLabelDatas() == null ? new ArrayList<>() : layoutWallItem.getSelectLabelDatas();
    }

    public JiaRoomMaterialRoadWorkBean getCheckedWallMaterial(){
        return checkedWallMeaterial;
    }

    /**
     * Same null rule again, for the ceiling row.
     */
    public List<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration> getCheckedRoofRoadWork(){
        return layoutRoofItem.getSelectLabelDatas() == null ? new ArrayList<>() : layoutRoofItem.getSelectLabelDatas();
    }

    /**
     * Selected other needs, with the same empty-list rule, so items the user deselects are left
     * out.
     */
    public List<ReportNeedModel> getCheckedOtherRoadWork(){
        return layoutOtherItem.getSelectLabelDatas() == null ? new ArrayList<>() : layoutOtherItem.getSelectLabelDatas();
    }

    public JiaRoomMaterialRoadWorkBean getCheckedRoofMaterial(){
        return checkedRoofMeaterial;
    }

    /**
     * Null when setInitDoorWindow was not given a bean, found no door entries, or found no
     * matching material.
     */
    public JiaRoomMaterialRoadWorkBean getCheckedDoorMeaterial(){
        return checkedDoorMeaterial;
    }

    public JiaRoomMaterialRoadWorkBean getCheckedWindowMeaterial(){
        return checkedWindowMeaterial;
    }

    public JiaRoomMaterialRoadWorkBean getCheckedYaKouMeaterial(){
        return checkedYaKouMeaterial;
    }

    public int getRoomIndex(){
        return roomIndex;
    }

    public int getMaterialSaceType(){
        return materialSpaceType;
    }

    /**
     * getContent runs before show so the text view's tag holds the beans that pair with the names
     * shown, which the picker handler relies on. When the room has no materials for that position,
     * nothing opens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.txt_floor:
                List<String> content = getContent(1,txtFloor);
                if (content != null && content.size() > 0) {
                    customTextPicker.setContent(content);
                    customTextPicker.setTitle("地面材料");
                    customTextPicker.show(txtFloor);
                }
                break;
            case R.id.txt_wall:
                content = getContent(2,txtWall);
                if (content != null && content.size() > 0) {
                    customTextPicker.setContent(content);
                    customTextPicker.setTitle("墙面材料");
                    customTextPicker.show(txtWall);
                }
                break;
            case R.id.txt_roof:
                content = getContent(3,txtRoof);
                if (content != null && content.size() > 0) {
                    customTextPicker.setContent(content);
                    customTextPicker.setTitle("顶面材料");
                    customTextPicker.show(txtRoof);
                }
                break;
        }
    }

    /**
     * Builds the picker names for one position type within materialSpaceType and tags the view
     * with the matching beans in the same order, so index k in the names is index k in the tag.
     * Example: beans (space 1, position 1, A), (space 1, position 2, B), (space 1, position 1, C)
     * with materialSpaceType 1 and position type 1 give [A, C].
     */
    private List<String> getContent(int positionType,TextView view){
        List<String> data = new ArrayList<>();
        List<JiaRoomMaterialRoadWorkBean> decorationList = new ArrayList<>();
        // Parsed once; a null or empty JSON string leaves the cache null, so the result is empty
        // while the view is still tagged with an empty list.
        if (roomMaterialRoadWorkModels == null && !TextUtils.isEmpty(materialRoadWorkJsonStr)){
            roomMaterialRoadWorkModels = GSONUtil.fromJson(materialRoadWorkJsonStr,new TypeToken<List<JiaRoomMaterialRoadWorkBean>>() {}.getType());
        }
        if (roomMaterialRoadWorkModels != null && roomMaterialRoadWorkModels.size() > 0){
            for (JiaRoomMaterialRoadWorkBean decoration: roomMaterialRoadWorkModels){
                if (decoration.spaceType == materialSpaceType && decoration.positionType == positionType) {
                    data.add(decoration.name);
                    decorationList.add(decoration);
                }
            }
        }
        view.setTag(decorationList);
        return data;
    }

    /**
     * Returns the first bean matching name, space type and position type, or null when none does
     * or no JSON is available; with duplicate entries the earliest wins. It shares the lazy cache
     * with getContent, so whichever method runs first parses the JSON.
     */
    private JiaRoomMaterialRoadWorkBean findMaterialRoadWork(int positionType,String name,int materialType){
        if (roomMaterialRoadWorkModels == null && !TextUtils.isEmpty(materialRoadWorkJsonStr)){
            roomMaterialRoadWorkModels = GSONUtil.fromJson(materialRoadWorkJsonStr,new TypeToken<List<JiaRoomMaterialRoadWorkBean>>() {}.getType());
        }
        if (roomMaterialRoadWorkModels != null && roomMaterialRoadWorkModels.size() > 0){
            for (JiaRoomMaterialRoadWorkBean decoration: roomMaterialRoadWorkModels){
                if (TextUtils.equals(decoration.name,name) && decoration.spaceType == materialType && decoration.positionType == positionType ) {
                    return decoration;
                }
            }
        }
        return null;
    }
}
