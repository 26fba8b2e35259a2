// Part of the app-server stand-in: a box (boxdata/saveBoxInfo.do) or a map flag
// (boxdata/saveBoxFlag.do, typeCode "7"). The non-transient fields are the JSON of the app's
// entity.Box; the content (entity.BoxContent) and bookkeeping are kept apart.
package standin.app;

import java.util.LinkedHashSet;
import java.util.Set;

public class Box {

    String boxCode;
    String typeCode;
    String typeName;
    String title;
    String userCode;
    String nickName;
    String headImg;
    Long createDate;
    Double latitude;
    Double longitude;
    String address;

    transient String contents;
    /** Comma list of object-store keys. */
    transient String images;
    transient String option1;
    transient String option2;
    transient String option3;
    /** Challenge boxes (05 number guess, 06 football): the game's code and stake. */
    transient String pkCode;
    transient Integer pkScore;
    /** Poi id in the Baidu cloud search stand-in (flags only). */
    transient int uid;
    /** userCodes that opened the box (boxdata/loadBoxInfo.do with userCode). */
    transient Set<String> openedBy = new LinkedHashSet<>();
    /** userCodes whose home screen got the box (firstLoadBox.do, Mina giveBox). */
    transient Set<String> shownTo = new LinkedHashSet<>();
}
