/*
 * Resolves the type dictionary for one device identifier from the single TypeList in a data store.
 * It builds the dictionary on the first request and caches it.
 */
package voss.configurator.document;

import java.util.Map;

public class ResolvedDeviceIdentifier extends Resolved {

  private final DeviceIdentifier deviceIdentifier_;

  private Map typeDictionary_;
  public ResolvedDeviceIdentifier(DeviceIdentifier deviceIdentifier,
                                  IpinfraDataStore dataStore) {
    super(dataStore); 
    deviceIdentifier_ = deviceIdentifier;
  }

  public Map getTypeDictionary() throws CannotResolveException {
    // The result is cached after the first success. A failure throws before the assignment, so the
    // next call tries again.
    if(typeDictionary_==null) {
      typeDictionary_ = createTypeDictionary();
    }
    return typeDictionary_;
  }
  

  private Map createTypeDictionary() throws CannotResolveException 
  {
    TypeList[] typeLists = (TypeList[])
      dataStore_.get(TypeList.class);
    // Zero TypeList entries and more than one are both treated as unresolvable.
    if (typeLists.length != 1) {
      throw new CannotResolveException("type_listを特定することができません。");
    }
    try {
      return typeLists[0].getTypeDictionary(deviceIdentifier_);
    }
    catch (DocumentException e) {
      throw new CannotResolveException("型情報が取得できません。"
                                       + "(" + e.getMessage() + ")");
    }
  }
}
