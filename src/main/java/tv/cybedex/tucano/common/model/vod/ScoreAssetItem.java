/*
 * Stores a score for one asset as a Realm object: the asset id, a nullable score and a primitive
 * average.
 */
package tv.cybedex.tucano.common.model.vod;

import io.realm.RealmObject;

public class ScoreAssetItem extends RealmObject {
    private long assetId;
    private Float score;
    private float average;

    public ScoreAssetItem(){
        super();
    }

    /**
     * A null average throws NullPointerException when it is unboxed into the float field, while a
     * null score is stored as is.
     */
    public ScoreAssetItem(long assetId, Float score, Float average){
        super();
        setAssetId(assetId);
        setScore(score);
        setAverage(average);
    }

    public long getAssetId() {
        return assetId;
    }

    public void setAssetId(long assetId) {
        this.assetId = assetId;
    }

    public float getAverage() {
        return average;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }
}
