// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.model.ChannelItem, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

import tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels.OttConfiguration;

/**
 * Declares the tags accessors with a raw RealmList, so the compiler checks no element type, unlike
 * the interface Realm generates, which declares RealmList with its element type.
 */
public interface tv_cybedex_tucano_common_model_ChannelItemRealmProxyInterface {
    boolean realmGet$allowRecording();
    boolean realmGet$allowTimeshift();
    String realmGet$channelDefinition();
    String realmGet$channelType();
    long realmGet$idChannel();
    boolean realmGet$isFta();
    boolean realmGet$isRadio();
    Boolean realmGet$isSubscribed();
    String realmGet$lcn();
    String realmGet$link();
    Integer realmGet$localizeNumber();
    int realmGet$moralityLevel();
    String realmGet$name();
    OttConfiguration realmGet$ottConfiguration();
    boolean realmGet$parentalControl();
    String realmGet$synopsis();
    RealmList realmGet$tags();
    void realmSet$allowRecording(boolean allowRecording);
    void realmSet$allowTimeshift(boolean allowTimeshift);
    void realmSet$channelDefinition(String channelDefinition);
    void realmSet$channelType(String channelType);
    void realmSet$idChannel(long idChannel);
    void realmSet$isFta(boolean isFta);
    void realmSet$isRadio(boolean isRadio);
    void realmSet$isSubscribed(Boolean isSubscribed);
    void realmSet$lcn(String lcn);
    void realmSet$link(String link);
    void realmSet$localizeNumber(Integer localizeNumber);
    void realmSet$moralityLevel(int moralityLevel);
    void realmSet$name(String name);
    void realmSet$ottConfiguration(OttConfiguration ottConfiguration);
    void realmSet$parentalControl(boolean parentalControl);
    void realmSet$synopsis(String synopsis);
    void realmSet$tags(RealmList tags);
}
