/*
 * Keeps the provider list: a static block builds one provider, saves it through AnyPersistService
 * and caches it, and getProviders reloads the stored list only when the cache is empty.
 */
package md.gov.mai.service;

import java.util.ArrayList;

import md.qsystems.android.fointeraction.domain.stub.Provider;

public class ProviderService {

	private static ArrayList<Provider> localProviderList = new ArrayList<Provider>();

	static {
		ArrayList<Provider> provList = new ArrayList<Provider>();

		Provider mai = new Provider();
		mai.setGUID("27D7399F-B49C-4640-9DBD-8DF158187AF2");
		mai.setTitle("Mai");
		mai.setDescription("descr");
		mai.setHint("VIN-code of the vehicle");
		provList.add(mai);
		
		AnyPersistService.saveCollection(provList);
		
		localProviderList = provList;
	}
	
	public static ArrayList<Provider> getProviders() {
		if (localProviderList.size() == 0) {
			localProviderList = AnyPersistService
					.getItemList(new Provider());
		}
		return localProviderList;
	}
}
