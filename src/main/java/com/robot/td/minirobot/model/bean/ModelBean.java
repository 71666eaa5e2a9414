/*
 * Describes one item in a list of images: its image resource id, a name, up to three button
 * labels, state flags, an optional tag and optional JSON data. The constructor that takes
 * buttonType chooses which of the three label slots hold text, and the constructors that take data
 * or a tag first run it and then add their one extra value. Labels from string resources are read
 * once, when the bean is built, and kept as plain strings. Selection and highlight are changed
 * later through setters, while visibility and the enabled flag keep their starting values here.
 */
package com.robot.td.minirobot.model.bean;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.ResUtils;

import org.json.JSONObject;

public class ModelBean {

    private int imageId;
    private String name;
    private String firstLabel;
    private String secondLabel;
    private String thirdLabel;
    /**
     * Starts true and nothing here changes it, so getVisible returns true for every instance.
     */
    private boolean visible = true;
    private boolean highlighted;
    /**
     * Starts true and no method here reads or changes it.
     */
    private boolean enabled = true;
    private String tag;
    /**
     * Extra JSON payload; it stays null unless the constructor that takes data is used.
     */
    private JSONObject data;
    private boolean selected;

    public ModelBean(int imageId, String name) {
        this.imageId = imageId;
        this.name = name;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFirstLabel() {
        return firstLabel;
    }

    public String getSecondLabel() {
        return secondLabel;
    }

    public String getThirdLabel() {
        return thirdLabel;
    }

    public String getTag() {
        return tag;
    }
    /**
     * Only buttonType picks the labels; imageId and name are stored as given and not checked.
     */
    public ModelBean(int imageId, String name, int buttonType) {
        // Chaining first stores imageId and name, so the switch below only has to fill the labels.
        this(imageId, name);

        // Cases 0, 5 and 8 fill the first and third slots and leave the second null; every other
        // listed case fills only the middle slot. An unlisted value such as 27 or -1 falls to
        // default, which leaves all three labels null. For example buttonType 0 gives firstLabel
        // the build text, secondLabel null and thirdLabel the control text.
        switch (buttonType) {
            case 0:
                firstLabel = ResUtils.getString(R.string.itemBtn_build);
                secondLabel = null;
                thirdLabel = ResUtils.getString(R.string.itemBtn_control);
                return;
            case 1:
                firstLabel = null;
                secondLabel = ResUtils.getString(R.string.itemBtn_build);
                thirdLabel = null;
                return;
            case 2:
                firstLabel = null;
                secondLabel = ResUtils.getString(R.string.itemBtn_select);
                thirdLabel = null;
                return;
            case 3:
                firstLabel = null;
                secondLabel = ResUtils.getString(R.string.itemBtn_control);
                thirdLabel = null;
                return;
            case 4:
                firstLabel = null;
                secondLabel = ResUtils.getString(R.string.program);
                thirdLabel = null;
                return;
            case 5:
                // Cases 5, 10, 11 and 14 to 23 and 26 use fixed language names written in their
                // own script, not resource strings, so their text does not come from the string
                // resources.
                firstLabel = "中文";
                secondLabel = null;
                thirdLabel = "English";
                return;
            case 6:
                firstLabel = null;
                secondLabel = ResUtils.getString(R.string.settings);
                thirdLabel = null;
                return;
            case 7:
                firstLabel = null;
                secondLabel = ResUtils.getString(R.string.link);
                thirdLabel = null;
                return;
            case 8:
                firstLabel = ResUtils.getString(R.string.scratch_video);
                secondLabel = null;
                this.thirdLabel = ResUtils.getString(R.string.teach_textAttribute);
                return;
            case 9:
                firstLabel = null;
                secondLabel = ResUtils.getString(R.string.practice);
                thirdLabel = null;
                return;
            case 10:
                firstLabel=null;
                this.secondLabel="中文";
                this.thirdLabel=null;
                return;
            case 11:
                firstLabel=null;
                this.secondLabel="English";
                this.thirdLabel=null;
                return;
            case 12:
                firstLabel = null;
                 secondLabel = ResUtils.getString(R.string.mine);
                thirdLabel = null;
                return;
            case 13:
                firstLabel=null;
                   secondLabel=ResUtils.getString(R.string.language);
                thirdLabel=null;
                return;
                case 14:
                    this.firstLabel=null;
                    this.secondLabel="繁體";
                    this.thirdLabel=null;
                    return;
            case 15:
                this.firstLabel=null;
                this.secondLabel="简体";
                this.thirdLabel=null;
                return;
            case 16:
                this.firstLabel=null;
                this.secondLabel="Español";
                this.thirdLabel=null;
                return;
            case 17:
                this.firstLabel=null;
                this.secondLabel="Português";
                this.thirdLabel=null;
                return;
            case 18:
                this.firstLabel=null;
                this.secondLabel="Français";
                this.thirdLabel=null;
                return;
                case 19:
                    this.firstLabel=null;
                    this.secondLabel="Italiano";
                    this.thirdLabel=null;
                    return;
                    case 20:
                        this.firstLabel=null;
                        this.secondLabel="日本語";
                        this.thirdLabel=null;
                        return;
                        case 21:
                            this.firstLabel=null;
                            this.secondLabel="Polski";
                            this.thirdLabel=null;
                            return;
                            case 22:
                                this.firstLabel=null;
                                this.secondLabel="Deutsch";
                                this.thirdLabel=null;
                                return;
                                case 23:
                                    this.firstLabel=null;
                                    this.secondLabel="ខ្មែរ";
                                    this.thirdLabel=null;
                                    return;
                                    case 24:
                                        this.firstLabel=null;
                                        this.secondLabel=ResUtils.getString(R.string.scratch_video);
                                        this.thirdLabel = null;
                                        return;
                   case 25:
                       this.firstLabel = null;
                       this.secondLabel = ResUtils.getString(R.string.itemBtn_buy);
                       this.thirdLabel = null;
                       return;
                       case 26:
                           this.firstLabel=null;
                           this.secondLabel="русский";
                           this.thirdLabel=null;
                           // This case ends with break rather than return; the effect is the same,
                           // because nothing follows the switch.
                           break;
            default:
        }
    }

    /**
     * The label slots are filled by the chained constructor before data is stored; tag stays null.
     */
    public ModelBean(int imageId, String name, int buttonType, JSONObject data) {
        this(imageId, name, buttonType);
        this.data = data;
    }

    /**
     * The labels are set as in the three-argument constructor, and data stays null. A literal null
     * as the fourth argument matches both this constructor and the JSONObject one, so the compiler
     * rejects that call as ambiguous.
     */
    public ModelBean(int imageId, String name, int buttonType, String tag) {
        this(imageId, name, buttonType);
        this.tag = tag;
    }

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }

    public boolean getVisible() {
        return visible;
    }

    public JSONObject getData() {
        return data;
    }
}
