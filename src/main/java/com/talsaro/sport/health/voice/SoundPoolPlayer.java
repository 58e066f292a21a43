/*
 * Queues voice prompt names and loads them one at a time from the app's bundled mp3 assets into a
 * shared SoundPool, then hands each loaded sample id and its name to the caller's SoundCallback.
 * play() starts a load at once when none is in flight; otherwise it appends the name to a
 * first-in, first-out queue. The pool's load-complete notification then either reports success and
 * starts the next queued name, or retries the failed load a limited number of times. currentName
 * is the busy flag, and loadingStreams maps each requested sample id back to its name for retries.
 * getDuration answers from a fixed table of per-prompt lengths plus a margin.
 */
package com.talsaro.sport.health.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.util.SparseArray;

import com.talsaro.sport.common.database.ErrorLogger;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 语音提示播放器
 * <p/>
 * Soundpool
 */
public class SoundPoolPlayer extends SoundPlayer implements android.media.SoundPool.OnLoadCompleteListener {
    /**
     * Fixed per-name lengths filled by initDurations and read only by getDuration, which adds 100
     * to the stored value.
     */
    private HashMap<String, Integer> durations;

    public SoundPoolPlayer(Context context, SoundPlayer.SoundCallback callback, SoundPool soundPool) {
        this.callback = callback;
        this.context = context;
        this.soundPool = soundPool;
        durations = new HashMap<>();
        initDurations();
        // Registering this object as the pool's load listener is what drives onLoadComplete, and a
        // second player built on the same pool would take over these notifications.
        soundPool.setOnLoadCompleteListener(this);
    }

    /**
     * Counts consecutive failed loads of the current name and is reset to 0 by releaseStream.
     */
    int retryCount = 0;

    /**
     * A status of 0 means the pool loaded the sample, and i is the sample id that the matching
     * SoundPool.load call returned.
     */
    @Override
    public void onLoadComplete(SoundPool soundPool, int i, int status) {
        String soundName;
        //成功加载
        if (status == 0) {
            // The name must be captured before releaseStream, because that method clears
            // currentName and may start the next queued load, which overwrites it.
            soundName = currentName;
            releaseStream(i);
            // The callback runs after the next load has been requested, so it receives the saved
            // name rather than whatever is loading now.
            callback.onLoadFinished(i, soundName);
        } else {
            //重试
            retryCount++;
            // First failure makes retryCount 1 and reloads, the second makes it 2 and reloads, and
            // the third makes it 3 and gives up, so each name gets at most three load attempts.
            // The name is looked up by the failed id, and the new load registers under a fresh id.
            if (retryCount < 3) {
                loadSound(loadingStreams.get(i));
            } else {
                // Giving up still releases the slot, so the queue moves on, and the failed name is
                // never reported to the callback.
                releaseStream(i);
            }
        }
    }

    /**
     * Ends the current load: it resets the retry count, drops the mapping for this sample id and
     * clears the busy flag, and only then starts the next queued name.
     */
    private void releaseStream(int i) {
        retryCount = 0;
        loadingStreams.remove(i);
        currentName = null;
        if (!pendingNames.isEmpty()) {
            // addLast adds at the tail and pollFirst takes from the head, so queued names play in
            // call order.
            loadSound(pendingNames.pollFirst());
        }
    }

    private SoundPool soundPool;
    private SoundCallback callback;
    /**
     * Name of the load in flight, or null when idle; play() and loadSound use it as the busy flag.
     */
    private String currentName = null;
    /**
     * Names waiting for the current load to complete or be given up.
     */
    private LinkedList<String> pendingNames = new LinkedList<String>();
    /**
     * Maps each sample id returned by SoundPool.load to the requested name, which is read back on
     * failure to retry that name.
     */
    private SparseArray<String> loadingStreams = new SparseArray<String>();

    @Override
    public void play(String soundName) {
        // While a load is in flight, new names wait, so play("1") followed by play("2") loads "1"
        // and starts "2" only after "1" completes or is given up.
        if (currentName != null) {
            pendingNames.addLast(soundName);
        } else {
            loadSound(soundName);
        }
    }

    @Override
    public int getDuration(String soundName) {
        // Known names get a margin of 100 added, so "0" gives 600, and unknown names return 100.
        if (durations.containsKey(soundName)) {
            return durations.get(soundName) + 100;
        }
        return 100;
    }

    private void loadSound(String soundName) {
        // Setting the name first makes later play() calls queue until this load completes or is
        // dropped below.
        currentName = soundName;
        AssetFileDescriptor assetFileDescriptor = null;
        // "paobu" never opens an asset, so it falls into the else branch and nothing is loaded or
        // reported for it.
        if (!soundName.equals("paobu")) {
            assetFileDescriptor = openAssetFd(soundName);
        }
        if (assetFileDescriptor != null && soundPool != null && loadingStreams != null) {
            // The id returned here is the same id later passed to onLoadComplete, which is why it
            // keys loadingStreams.
            Integer sid = soundPool.load(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength(), 1);
            loadingStreams.put(sid, soundName);
        } else {
            // When nothing was loaded no completion follows, so the busy flag is cleared here, and
            // names already queued stay queued until a later load completes.
            currentName = null;
        }
    }

    /**
     * Failures are printed and sent to ErrorLogger, and then null is returned, which loadSound
     * treats as nothing to load.
     */
    private AssetFileDescriptor openAssetFd(String name) {
        try {
            return context.getAssets().openFd(buildPath(name));
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
        return null;
    }

    private Context context;

    /**
     * Names with a folder prefix map to subfolders, so "fitness/GO" opens
     * voice/ewoman/fitness/GO.mp3.
     */
    private String buildPath(String name) {
        return "voice/ewoman/" + name + ".mp3";
    }

    /**
     * Keys are the same names passed to play() and getDuration.
     */
    private void initDurations() {
        durations.put("0", 500);
        durations.put("1", 420);
        durations.put("10", 550);
        durations.put("100", 840);
        durations.put("11", 810);
        durations.put("12", 860);
        durations.put("13", 840);
        durations.put("14", 840);
        durations.put("15", 1020);
        durations.put("16", 910);
        durations.put("17", 860);
        durations.put("18", 910);
        durations.put("19", 1020);
        durations.put("2", 520);
        durations.put("20", 910);
        durations.put("21", 910);
        durations.put("22", 990);
        durations.put("23", 910);
        durations.put("24", 910);
        durations.put("25", 1040);
        durations.put("26", 970);
        durations.put("27", 940);
        durations.put("28", 860);
        durations.put("29", 1020);
        durations.put("3", 470);
        durations.put("30", 970);
        durations.put("31", 990);
        durations.put("32", 1020);
        durations.put("33", 1020);
        durations.put("34", 1020);
        durations.put("35", 1120);
        durations.put("36", 1040);
        durations.put("37", 1040);
        durations.put("38", 990);
        durations.put("39", 1180);
        durations.put("4", 470);
        durations.put("40", 990);
        durations.put("41", 1040);
        durations.put("42", 1040);
        durations.put("43", 1040);
        durations.put("44", 1020);
        durations.put("45", 1100);
        durations.put("46", 1020);
        durations.put("47", 940);
        durations.put("48", 940);
        durations.put("49", 1100);
        durations.put("5", 470);
        durations.put("50", 840);
        durations.put("51", 970);
        durations.put("52", 970);
        durations.put("53", 910);
        durations.put("54", 910);
        durations.put("55", 1020);
        durations.put("56", 970);
        durations.put("57", 970);
        durations.put("58", 1020);
        durations.put("59", 1150);
        durations.put("6", 520);
        durations.put("60", 1020);
        durations.put("61", 940);
        durations.put("62", 1020);
        durations.put("63", 940);
        durations.put("64", 970);
        durations.put("65", 1100);
        durations.put("66", 990);
        durations.put("67", 970);
        durations.put("68", 970);
        durations.put("69", 1040);
        durations.put("7", 470);
        durations.put("70", 990);
        durations.put("71", 990);
        durations.put("72", 1100);
        durations.put("73", 910);
        durations.put("74", 990);
        durations.put("75", 1100);
        durations.put("76", 1040);
        durations.put("77", 970);
        durations.put("78", 1020);
        durations.put("79", 1150);
        durations.put("8", 370);
        durations.put("80", 910);
        durations.put("81", 940);
        durations.put("82", 630);
        durations.put("83", 970);
        durations.put("84", 1020);
        durations.put("85", 1100);
        durations.put("86", 1070);
        durations.put("87", 1020);
        durations.put("88", 970);
        durations.put("89", 1040);
        durations.put("9", 600);
        durations.put("90", 910);
        durations.put("91", 1020);
        durations.put("92", 1040);
        durations.put("93", 840);
        durations.put("94", 940);
        durations.put("95", 1070);
        durations.put("96", 910);
        durations.put("97", 840);
        durations.put("98", 210);
        durations.put("99", 1100);
        durations.put("allMarathon", 1590);
        durations.put("avg", 910);
        durations.put("pingjunpeisu", 1490);
        durations.put("pingjunshisu", 1360);
        durations.put("kaishipaobu", 1380);
        durations.put("comeON", 520);
        durations.put("distanceTarget", 730);
        durations.put("doneTarget", 3600);
        durations.put("jieshupaobu", 1330);
        durations.put("gpsGood", 1650);
        durations.put("gpsLost", 2040);
        durations.put("gpsWeak", 1700);
        durations.put("halfMarathon", 1460);
        durations.put("haoshi", 940);
        durations.put("xiaoshi", 730);
        durations.put("shisu", 860);
        durations.put("is", 600);
        durations.put("gongli", 710);
        durations.put("zuijinyigongli", 2010);
        durations.put("zuijin500mi", 2010);
        durations.put("like", 3890);
        durations.put("miniMarathon", 1440);
        durations.put("fenzhong", 780);
        durations.put("neddPlus", 1250);
        durations.put("needMinus", 1410);
        durations.put("zantingpaobu", 1310);
        durations.put("dian", 340);
        durations.put("jixupaobu", 1230);
        // "fenzhong" is put a second time here, and the later put replaces 780 with 520.
        durations.put("fenzhong", 520);
        durations.put("miao", 500);
        durations.put("silentHalfSecond", 550);
        durations.put("speed", 910);
        durations.put("zonglicheng", 940);
        durations.put("zongyongshi", 990);
        durations.put("welcome", 940);
        durations.put("welcomeToTalsaro", 1990);
        durations.put("youhaverun", 1590);
        durations.put("dingdong", 1040);
        durations.put("foundTreasureChest", 4000);
        durations.put("chufa", 900);
        durations.put("niyijing", 1000);
        durations.put("fitness/paobu", 1000);
        durations.put("yongshi", 1000);
        durations.put("kaishiqixing", 1380);
        durations.put("fen", 500);
        durations.put("dapoleziji", 1200);
        durations.put("dejilu", 1100);
        durations.put("yuanjiluwei", 1200);
        durations.put("zuida", 500);
        durations.put("zuichang", 500);
        durations.put("licheng", 500);
        durations.put("shijian", 500);
        durations.put("qixing", 600);
        durations.put("qixingjieshu", 1000);
        durations.put("fitness/baochihuxiyunchen", 1700);
        durations.put("fitness/buxing", 900);
        durations.put("fitness/dian", 200);
        durations.put("fitness/duanlianjijiangkaishi", 2000);
        durations.put("fitness/duanlianyikaishi", 1500);
        durations.put("fitness/duanlianyizanting", 1600);
        durations.put("fitness/fen", 350);
        durations.put("fitness/fenzhong", 450);
        durations.put("fitness/GO", 150);
        durations.put("fitness/gongli", 450);
        durations.put("fitness/gongxinniwanchenglebeiciduanlianjihua", 3000);
        durations.put("fitness/GPSxinhaodiushi", 1700);
        durations.put("fitness/GPSxinhaonuo", 1500);
        durations.put("fitness/GPSxinhaoqiang", 1500);
        durations.put("fitness/haisheng", 500);
        durations.put("fitness/huanheyundong", 1000);
        durations.put("fitness/jiayou", 500);
        durations.put("fitness/jijiangkaishi", 1000);
        durations.put("fitness/jinruxiayixiangduanlian", 1600);
        durations.put("fitness/kaishi", 550);
        durations.put("fitness/keyishidangtigaopeisu", 1600);
        durations.put("fitness/kuaipao", 500);
        durations.put("fitness/manmandepao", 800);
        durations.put("fitness/manpao", 550);
        durations.put("fitness/miao", 250);
        durations.put("fitness/ninyijingpaole", 1000);
        // "fitness/paobu" was already put with 1000, so this put leaves it at 550 and getDuration
        // returns 650.
        durations.put("fitness/paobu", 550);
        durations.put("fitness/peisubaochizai", 1300);
        durations.put("fitness/pingjunpeisu", 1000);
        durations.put("fitness/qingbaochiguidingdepeisu", 2000);
        durations.put("fitness/qingbuyaozuoxiaxiuxi", 1800);
        durations.put("fitness/qingyizuikuaidepeisujingxingpaobu", 2500);
        durations.put("fitness/reshenyundong", 1000);
        durations.put("fitness/rusuanmenkanpao", 1200);
        durations.put("fitness/wancheng", 550);
        durations.put("fitness/xiaoshi", 550);
        durations.put("fitness/xiuxi", 550);
        durations.put("fitness/xuyaojiansu", 1000);
        durations.put("fitness/xuyaojiasu", 1000);
        durations.put("fitness/zhi", 300);
        durations.put("fitness/zhijian", 1000);
        durations.put("hiking/chufa", 900);
        durations.put("hiking/yundongyizanting", 1310);
        durations.put("hiking/yundongyihuifu", 1230);
        durations.put("hiking/tubu", 600);
        durations.put("hiking/tubujiesu", 1330);
        durations.put("hiking/kaishitubu", 1380);

    }
}
