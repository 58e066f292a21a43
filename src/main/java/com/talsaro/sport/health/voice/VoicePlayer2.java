/*
 * Turns run events into spoken announcements by building an ordered list of clip keys, mapping
 * each key to an mp3 path under the current voice directory, and queuing them on one AudioPlayer.
 * Each public announcement returns early while the inherited enabled flag is false, then calls
 * refreshVoiceType so that playDir and voiceType match the configured voice. The addNumber family
 * spells numbers out as digit, ten and point clips and picks its variant from voiceType, so the
 * refresh must come first. Voice type 11 reads clips from the app's files/voice/ewoman directory,
 * and other types get their directory from StoragePaths.
 */
package com.talsaro.sport.health.voice;

import android.text.TextUtils;
import android.util.Log;

import com.talsaro.sport.common.audio.AudioPlayer;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoicePlayer2 extends VoiceManager {

    /**
     * Picks the clip directory for the configured voice type and records that type, so
     * refreshVoiceType rebuilds playDir only when the setting later changes.
     */
    public VoicePlayer2() {
        int type = AppConfig.getInstance().getVoiceType();
        voiceType = type;
        if(type==11){
            playDir = getVoiceRootDir().getAbsolutePath() + "/ewoman/";
        }else{
            playDir = StoragePaths.getRunVoiceDir(type);
        }
    }

    /**
     * Queues a fixed record-breaking phrase and then the lap split: 320 s gives 5 fen 20 miao,
     * while 3725 s, being 60 minutes or more, gives 1 xiaoshi 2 fen 5 miao.
     */
    @Override public void announceLap(int kindId, int lapSplitSeconds) {

        int minute = lapSplitSeconds / 60;
        if(!enabled){
            return;
        }
        refreshVoiceType();
        ArrayList<String> keys = new ArrayList<>();
        keys.add("niyijing");
        keys.add("dapoleziji");
        keys.add("paobu");
        keys.add("shijian");
        keys.add("dejilu");//你已经打破了自己的记录，本次圈配为5分20秒”。
        keys.add("yuanjiluwei");//你已经打破了自己的记录，本次圈配为5分20秒”。
        if(minute>=60){
            addNumber(lapSplitSeconds/3600,keys);
            keys.add("xiaoshi");
            int restSeconds=lapSplitSeconds%3600;
            addNumber(restSeconds/60,keys);
            keys.add("fen");
            addNumber(restSeconds%60,keys);
            keys.add("miao");
        }else{
            addNumber(minute, keys);
            keys.add("fen");
            addNumber(lapSplitSeconds % 60, keys);
            keys.add("miao");
        }
        playKeys(keys);
    }

    /**
     * Directory prefix that every clip path starts with; keyPath concatenates the key directly
     * onto it.
     */
    String playDir ;

    /**
     * Root of the type 11 clips, inside the app's private files directory.
     */
    protected static File getVoiceRootDir() {
        return new File(AppContext.getContext().getFilesDir(), "voice");

    }


//实时语音播报
    @Override
    public void announceWorkout(int state, int action, int distance, int realTimePeiSuMinute,int realTimePeiSuSecond,int seconds) {
        // Queues distance covered, elapsed time and the latest split pace. The distance is halved
        // when action is 1, scaled by the stored legacy rate when one is set, and spoken as given
        // otherwise. The split is labelled one kilometre for action 0 and 500 m for any other
        // action.
        LogHelper.error("VoicePlayer","enable:"+enabled+" ,"+distance+realTimePeiSuMinute+realTimePeiSuSecond+seconds+" voiceType:"+this.voiceType);
        if(!enabled){
            return;
        }
        refreshVoiceType();

        List<String> keys = new ArrayList<String>();
        keys.add("dingdong");
        keys.add("niyijing");
        keys.add("paobu");
        // Distance 3 with action 1 becomes 1.5, spoken "1", "dian", "5", "0".
        if(action==1)
        {
            addNumber(distance * 0.5f,keys);
        }
        else if(!TextUtils.isEmpty(AppConfig.getInstance().getVoiceBroRateTypeLegacy())){
            // The last two characters of the stored rate are dropped before parsing, and the
            // rate multiplies distance.
            String broadcastRate=AppConfig.getInstance().getVoiceBroRateTypeLegacy();
            // The stored value needs at least two characters and a numeric remainder; otherwise
            // substring or parseFloat throws out of this method.
            String diff=broadcastRate.substring(0,broadcastRate.length()-2);
            float rate=Float.parseFloat(diff);
            addNumber(rate*distance,keys);
        }
        else {
            addNumber(distance,keys);
        }
        keys.add("gongli");
        keys.add("yongshi");
        // Same split as announceLap: under an hour gives minutes and seconds, otherwise hours,
        // minutes and seconds.
        int minute=seconds/60;
        if(minute>=60){
            addNumber(seconds/3600,keys);
            keys.add("xiaoshi");
            int restSeconds=seconds%3600;
            addNumber(restSeconds/60,keys);
            keys.add("fen");
            addNumber(restSeconds%60,keys);
            keys.add("miao");
        }else{
            addNumber(minute,keys);
            Log.i("VoicePlayerApi",""+seconds);
            keys.add("fen");
            addNumber(seconds%60,keys);
            Log.i("VoicePlayerApi",""+seconds%60);
            keys.add("miao");
        }
        if(action==0){
            keys.add("zuijinyigongli");
        }else{
            keys.add("zuijin500mi");
        }
        keys.add("yongshi");
        addNumber(realTimePeiSuMinute,keys);
        keys.add("fen");
        addNumber(realTimePeiSuSecond,keys);
        keys.add("miao");
        playKeys(keys);
        LogHelper.error("RejoiceLocation","speakAvgKmByDistance,"+"enable:"+enabled+" ,"+distance+realTimePeiSuMinute+realTimePeiSuSecond+seconds+" voiceType:"+this.voiceType);

    }

    /**
     * Keys become paths and are enqueued in list order. A Throwable from any enqueue is printed
     * and stops the rest of the list, but clips already queued stay queued and the caller sees no
     * error.
     */
    public void playKeys(List<String> keys){
        LogHelper.error("VoicePlayerApi16","keys:"+keys.toString());
        LogHelper.error("RejoiceLocation","play is called");
        try{
            for(String key:keys){
                audioPlayer.enqueue(keyPath(key));
            }
        }
        catch (Throwable e){
            e.printStackTrace();
        }

    }





    /**
     * Plays one named clip from the current voice directory, so "dingdong" resolves to playDir
     * plus "dingdong.mp3".
     */
    @Override public void playClip(final String key) {
        if(!enabled){
            return;
        }
        LogHelper.error("VoicePlayerApi16","speak, key"+key);
        refreshVoiceType();
        audioPlayer.enqueue(keyPath(key));
    }

    /**
     * Voice type that playDir was last built for; addNumber also reads it to choose its number
     * routine.
     */
    private int voiceType;

    /**
     * Keys with a slash, such as "hiking/3", reach a subdirectory of playDir.
     */
    private String keyPath(String key) {
        return playDir + key + ".mp3";
    }

    /**
     * Runs before any number is added, so a voice change in settings applies from the next
     * announcement and voiceType is current when addNumber branches on it.
     */
    private void refreshVoiceType(){
        int newVoiceType = AppConfig.getInstance().getVoiceType();
        LogHelper.error("VoicePlayerApi16","newVoiceType:"+newVoiceType+""+",voiceType"+voiceType);
        if(voiceType != newVoiceType){
            this.voiceType = newVoiceType;
            if(newVoiceType==11){
                playDir = getVoiceRootDir().getAbsolutePath() + "/ewoman/";
            }else{
                playDir = StoragePaths.getRunVoiceDir(newVoiceType);
            }
        }
        LogHelper.error("VoicePlayerApi16","play source dir:"+playDir);
    }

    /**
     * Single player shared by every announcement of this instance; clips are handed to it through
     * enqueue in the order they were built.
     */
    private AudioPlayer audioPlayer = new AudioPlayer();

    @Override
    public void release() {
    }




    @Override public void announceDistance(int state, float distance, long seconds) {
        if(!enabled){
            return;
        }
        refreshVoiceType();
        // Speed is m/s times 3.6, giving km/h. 5000 m in 1500 s gives 12 km/h, real_km 5,
        // pace_seconds 300 and so a pace of 5:00. The pace is capped at 3600 s per km. With zero
        // distance and nonzero time, seconds/real_km is float infinity, which casts to
        // Long.MAX_VALUE and is capped to 60:00.
        float speed = 1.0f*distance/(seconds)*3.6f;
        float real_km = distance / 1000f;
        int hour = (int) (seconds / 60 / 60);
        int finish_seconds_last_minutes = (int) (seconds % 3600 / 60);
        long pace_seconds = (long) (seconds/real_km);
        int pace = pace_seconds > 3600 ?  3600 : (int) pace_seconds;
        int pace_minutes = pace / 60;
        int pace_seconds_last = pace % 60;

        // Both branches speak the same finish phrase and total distance, and only for state 0 or
        // 1.
        if(hour>0){
            speakFinishFull(state,real_km,pace_minutes,pace_seconds_last,speed,hour,finish_seconds_last_minutes);
        }else{
            speakFinishShort(state,real_km,pace_minutes,pace_seconds_last,speed,finish_seconds_last_minutes);
        }
    }

    /**
     * Like the other announcements this queues nothing while enabled is false. Zero hour, minute
     * or second parts are left out, and minutes use "fenzhong".
     */
    @Override public void announceSpeed(int state, float distance, long seconds) {
        if(!enabled){
            return;
        }
        refreshVoiceType();
        // 3725 s splits into 1 hour, 2 minutes and 5 seconds; 3600 s speaks only the hour.
        int hour = (int) (seconds / 60 / 60);
        int minutes = (int) (seconds % 3600 / 60);
        int second = (int) (seconds % 60);
        List<String> keys = new ArrayList<String>();
        keys.add("dingdong");
        keys.add("niyijing");
        keys.add("paobu");
        // Metres become kilometres, so 2500 is spoken "2", "dian", "5", "0".
        addNumber((distance/1000f), keys);
        keys.add("gongli");
        keys.add("yongshi");
        if (hour > 0) {
            addNumber(hour, keys);
            keys.add("xiaoshi");
        }
        if (minutes > 0) {
            addNumber( minutes, keys);
            keys.add("fenzhong");
        }
        if (second > 0) {
            addNumber(second, keys);
            keys.add("miao");
        }
        playKeys(keys);
    }



    /**
     * For state 0 or 1 this queues the finish phrase and total kilometres; for any other state the
     * list stays empty and nothing is queued.
     */
    private void speakFinishFull(int state,float real_km,int pace_minutes,int pace_seconds,float pace,int hour,int remain_minutes) {
        if(!enabled){
            return;
        }
        List<String> keys = new ArrayList<String>();
        if(state==1||state==0){
            keys.add("jieshupaobu");
            keys.add("zonglicheng");
            addNumber((real_km),keys);
            keys.add("gongli");
        }
        playKeys(keys);
    }

    /**
     * Builds exactly the keys speakFinishFull builds for the same state and distance.
     */
    private void speakFinishShort(int state,float real_km,int pace_minutes,int pace_seconds,float pace,int seconds) {
        if(!enabled){
            return;
        }
        List<String> keys = new ArrayList<String>();
        if(state==1||state==0){
            keys.add("jieshupaobu");
            keys.add("zonglicheng");
            addNumber((real_km),keys);
            keys.add("gongli");
        }
        playKeys(keys);
    }
    /**
     * Speaks a bare number with the current voice's number clips.
     */
    @Override
    public void speakNumber(float number){
        if(!enabled){
            return;
        }
        refreshVoiceType();
        ArrayList<String> keys=new ArrayList<String>();
        addNumber(number,keys);
        playKeys(keys);
    }
    /**
     * Changes no volume: it speaks the value with the hiking clip set, under playDir's hiking
     * subdirectory.
     */
    @Override
    public void setVolume(float seconds){
        if(!enabled){
            return;
        }
        refreshVoiceType();
        ArrayList<String> keys=new ArrayList<String>();
        addHikingNumber(seconds,keys);
        playKeys(keys);
    }
    private void addHikingNumber(float distance, List<String> keys) {
        if(!enabled){
            return;
        }
        addNumberHiking(distance, keys);
    }
    /**
     * The integer part is spoken only from 0 to 999, and 1000 or more adds no integer clips. Any
     * nonzero fraction adds "dian" and two digits truncated, not rounded, so 2.567 gives "5", "6".
     */
    private void addNumber(float distance, List<String> keys) {
        if(!enabled){
            return;
        }
        // voice type 11 uses its own set of number clips
        if(voiceType == 11){
            addNumberWoman(distance, keys);
        }else{
            addNumberMan(distance, keys);
        }
    }
    /**
     * Builds the same key sequence as addNumberMan for every input; only the directory the keys
     * resolve in depends on the voice type.
     */
    private void addNumberWoman(float distance, List<String> keys) {
        if(!enabled){
            return;
        }

        int index = (int) distance;
        if(index<100){
            if(index==10){
                keys.add(Integer.toString(10));//count == 10
            }else if(index<10){
                keys.add(Integer.toString(index));//count <10
            }else if(index>10&&index<20){
                keys.add(Integer.toString(10));//count >10&&count <20
                keys.add(Integer.toString(index%10));
            }else{
                int firstNumber = index%10;
                if(firstNumber==0){//count >=20&&count <100&&count mod 10 ==0
                    keys.add(Integer.toString(index/10));
                    keys.add(Integer.toString(10));
                }else{
                    keys.add(Integer.toString(index/10));
                    keys.add(Integer.toString(10));
                    keys.add(Integer.toString(index%10));
                }
            }
        }else if(index>=100&&index<1000){
            // Only the hundreds digit comes from index/100. The other two come from index%100, so
            // 123 gives "1","2","3".
            keys.add(Integer.toString(index/100));
            keys.add(Integer.toString((index%100)/10));
            keys.add(Integer.toString(index%10));
        }
        // Any fractional part, however small, adds "dian", so 3.004 gives "dian", "0", "0".
        if(distance-index!=0){
            keys.add("dian");
            int dian = (int) (distance * 100%100);
            keys.add(Integer.toString(dian/10 ));
            keys.add(Integer.toString(dian%10 ));
        }
    }
    /**
     * Same digit layout as addNumberWoman, with every key, including "dian", prefixed by
     * "hiking/".
     */
    private void addNumberHiking(float distance, List<String> keys) {
        if(!enabled){
            return;
        }

        int index = (int) distance;
        if(index<100){
            if(index==10){
                keys.add("hiking/" +Integer.toString(10));//count == 10
            }else if(index<10){
                keys.add("hiking/" +Integer.toString(index));//count <10
            }else if(index>10&&index<20){
                keys.add("hiking/" +Integer.toString(10));//count >10&&count <20
                keys.add("hiking/" +Integer.toString(index%10));
            }else{
                int firstNumber = index%10;
                if(firstNumber==0){//count >=20&&count <100&&count mod 10 ==0
                    keys.add("hiking/" +Integer.toString(index/10));
                    keys.add("hiking/" +Integer.toString(10));
                }else{
                    keys.add("hiking/" +Integer.toString(index/10));
                    keys.add("hiking/" +Integer.toString(10));
                    keys.add("hiking/" +Integer.toString(index%10));
                }
            }
        }else if(index>=100&&index<1000){
            keys.add("hiking/" +Integer.toString(index/100));
            keys.add("hiking/" +Integer.toString((index%100)/10));
            keys.add("hiking/" +Integer.toString(index%10));
        }
        if(distance-index!=0){
            keys.add("hiking/"+"dian");
            int dian = (int) (distance * 100%100);
            keys.add("hiking/" +Integer.toString(dian/10 ));
            keys.add("hiking/" +Integer.toString(dian%10 ));
        }
    }

    private void addNumberMan(float distance, List<String> keys) {
        if(!enabled){
            return;
        }
        int index = (int) distance;
        // 0 to 10 are single clips, so 7 gives "7" and 10 gives "10". From 20 to 99 the tens
        // digit, "10" and a nonzero unit are spoken, so 47 gives "4", "10", "7" and 40 gives "4",
        // "10".
        if(index<=10){
            keys.add(Integer.toString(index));//count <= 10
        }else if(index>10&&index<20){
            keys.add(Integer.toString(10));//count >10&&count <20
            keys.add(Integer.toString(index-10));
        }else if(index>=20&&index<100){
            keys.add(Integer.toString(index/10));
            keys.add(Integer.toString(10));
            int firstNumber = index%10;
            if(firstNumber!=0){//count >=20&&count <100&&count mod 10 !=0
                keys.add(Integer.toString(index%10));
            }
        }else if(index>=100&&index<1000){
            // Hundreds are read digit by digit with zeros kept, so 105 gives "1", "0", "5".
            keys.add(Integer.toString(index/100));
            keys.add(Integer.toString((index%100)/10));
            keys.add(Integer.toString(index%10));
        }
        if(distance-index!=0){
            keys.add("dian");
            int dian = (int) (distance * 100%100);
            keys.add(Integer.toString(dian/10 ));
            keys.add(Integer.toString(dian%10 ));
        }
    }


}
