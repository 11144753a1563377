/*
 * Carries the output of one parse pass: assets and series lists that start empty, and a default
 * category that stays null unless the parser sets one.
 */
package tv.cybedex.tucano.common.model.vod;

import io.realm.RealmList;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

public class ParseAssetsContainer {
    public RealmList<AssetItem> assets;
    public RealmList<BasicCategory> series;
    public BasicCategory defaultCat;

    public ParseAssetsContainer(){
        assets = new RealmList<>();
        series = new RealmList<>();
        defaultCat = null;
    }
}
