/* Stand-in for the engine's measuring/drawing screens (cn.jalreza.lib, not served): one plain
   screen that shows the house as the server replacement keeps it and closes, reporting back to
   the app's callback with the codes its callers read (-1000 when the user leaves, -1200 / -1201
   from its help and video buttons, -100 with the distribution box settings in the circuit plug-in
   view, the material calculation's answer in its calculator view). */
package cn.jalreza.lib;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyActivity extends JMMViewBaseActivity {
    /** The server address the app configured (user/config). */
    public static String apiUrl;

    private String houseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        houseId = getIntent().getStringExtra("houseId");
        if (getIntent().getIntExtra("task", 0) == 4) {
            copyFromTemplate();
        }
        MJSdk.getInstance().currentHouseId = houseId;
        int viewType = getIntent().getIntExtra("viewType", 0);
        if ("layout_2d".equals(getIntent().getStringExtra("view")) || viewType == 10) {
            // the layout and circuit views work on a design of the house (made when it has none)
            MJSdk.getInstance().houseCommand("open_design", houseId, design());
        }
        if ("calculate".equals(getIntent().getStringExtra("view"))) {
            // the calculator: its answer (-1100 asks for a specification on this screen) goes to the app
            MJSdk.getInstance().reportUi(MJSdk.getInstance().houseCommand("calculate_material_amount", houseId,
                    MJSdk.args("fileId", getIntent().getStringExtra("fileId"), "materialId", getIntent().getStringExtra("materialId"),
                            "chooseSpecification", getIntent().getBooleanExtra("chooseSpecification", true))));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        root.setBackgroundColor(Color.WHITE);
        TextView info = new TextView(this);
        info.setTextColor(Color.DKGRAY);
        info.setText(describe(MJSdk.getInstance().houseCommand("query_house_info", houseId, null)));
        root.addView(info);

        if (viewType == 10) {
            Button box = new Button(this);
            box.setText("配电箱设置");
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MJSdk.getInstance().reportUi(MJSdk.getInstance().houseCommand("query_circuit_routes_config", houseId, null));
                }
            });
            root.addView(box);
        }
        Button help = new Button(this);
        help.setText("帮助");
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MJSdk.getInstance().reportUi("{\"errorCode\":-1200,\"errorMessage\":\"帮助\",\"result\":{\"url\":\"" + apiUrl + "/files/tutorial/help.html\"}}");
            }
        });
        root.addView(help);
        Button video = new Button(this);
        video.setText("操作视频");
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MJSdk.getInstance().reportUi("{\"errorCode\":-1201,\"errorMessage\":\"操作视频\"}");
            }
        });
        root.addView(video);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(done);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    /** The design the view opens and its option (merge the survey, lay the circuits out). */
    private JSONObject design() {
        JSONObject extra = new JSONObject();
        try {
            String option = getIntent().getStringExtra("option");
            extra.put("fileId", getIntent().getStringExtra("fileId"));
            extra.put("option", option == null || !option.startsWith("{") ? new JSONObject() : new JSONObject(option));
        } catch (Exception e) {
            // the option is the app's own JSON
        }
        return extra;
    }

    /** Task 4: a new house from the template house, with the given base info. */
    private void copyFromTemplate() {
        try {
            JSONObject extra = new JSONObject();
            String createData = getIntent().getStringExtra("createData");
            extra.put("baseInfo", createData == null ? new JSONObject() : new JSONObject(createData));
            extra.put("copyFrom", new JSONObject().put("_id", getIntent().getStringExtra("templateId")));
            String reply = MJSdk.getInstance().houseCommand("create_house", "", extra);
            JSONObject identifer = new JSONObject(reply).optJSONObject("identifer");
            if (identifer != null) {
                houseId = identifer.optString("_id");
            }
            MJSdk.getInstance().reportUi(reply);
        } catch (Exception e) {
            MJSdk.getInstance().reportUi("{\"errorCode\":1001,\"errorMessage\":\"复制失败\"}");
        }
    }

    private String describe(String reply) {
        try {
            JSONObject house = new JSONObject(reply).getJSONObject("result");
            StringBuilder sb = new StringBuilder(house.optString("village") + " " + house.optString("buildingNo"));
            JSONArray rooms = house.optJSONArray("rooms");
            for (int i = 0; rooms != null && i < rooms.length(); i++) {
                JSONObject room = rooms.getJSONObject(i);
                sb.append("\n").append(room.optString("name")).append("  ").append(room.optDouble("area")).append("㎡");
            }
            return sb.toString();
        } catch (Exception e) {
            return reply;
        }
    }

    @Override
    public void finish() {
        super.finish();
        MJSdk.getInstance().reportUi("{\"errorCode\":-1000,\"errorMessage\":\"退出\"}");
    }
}
