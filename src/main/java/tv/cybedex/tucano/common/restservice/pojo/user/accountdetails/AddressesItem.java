package tv.cybedex.tucano.common.restservice.pojo.user.accountdetails;

import io.realm.RealmObject;

/**
 * An address of the account, stored with the account details.
 */
public class AddressesItem extends RealmObject {
}
