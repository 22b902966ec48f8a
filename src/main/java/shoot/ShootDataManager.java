package shoot;

import com.britevia.amazer.data.AnimateStickerInfo;
import com.britevia.amazer.data.ShootVideoInfo;
import com.britevia.amazer.data.ShootVideoSectionInfo;

import java.util.ArrayList;

/**
 * The shoot being made, handed from the camera to the editor and the sticker picker: the draft's
 * info, its recorded sections and the stickers placed on it.
 */
public class ShootDataManager {
    private static final ShootDataManager instance = new ShootDataManager();

    private ShootVideoInfo shootVideoInfo;
    private ArrayList<ShootVideoSectionInfo> sectionInfoList;
    private ArrayList<AnimateStickerInfo> animateStickerList;

    public static ShootDataManager getInstance() {
        return instance;
    }

    public void clear() {
        shootVideoInfo = null;
        sectionInfoList = null;
        animateStickerList = null;
    }

    public ShootVideoInfo getShootVideoInfo() { return shootVideoInfo; }

    public void setVideoInfo(ShootVideoInfo info) { shootVideoInfo = info; }

    public ArrayList<ShootVideoSectionInfo> getSectionInfoList() { return sectionInfoList; }

    public void setSections(ArrayList<ShootVideoSectionInfo> sections) { sectionInfoList = sections; }

    public ArrayList<AnimateStickerInfo> getAnimateStickerList() { return animateStickerList; }

    public void setAnimateStickerList(ArrayList<AnimateStickerInfo> list) { animateStickerList = list; }
}
