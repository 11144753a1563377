/*
 * A Realm-persisted season entry with a BasicCategory, catalog id and nullable order, and no
 * accessors.
 */
package tv.cybedex.tucano.common.model.vod.hierarchy;

import io.realm.RealmObject;

public class SeasonCategory extends RealmObject {
    BasicCategory basicCategory;
    private int idCatalog;
    private Integer order;

    public SeasonCategory() {
    }

}
