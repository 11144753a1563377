/*
 * Wraps the list of option validity items under the "options" key, together with the token data
 * inherited from BaseResult.
 */
package tv.cybedex.tucano.common.restservice.pojo.subscriptions.optionsvalidity;

import java.util.List;

import tv.cybedex.tucano.core.restservice.BaseResult;

import com.google.gson.annotations.SerializedName;

public class Result extends BaseResult {

	@SerializedName("options")
	private List<OptionsItemValidity> options;

	public List<OptionsItemValidity> getOptions(){
		return options;
	}

	public void setOptions(List<OptionsItemValidity> options) {
		this.options = options;
	}

	@Override
	public String toString(){
		// Also prints newAuthToken, a field inherited from BaseResult.
		return 
				"Result{" +
				"options = '" + options + '\'' + 
					",newAuthToken = '" + newAuthToken + '\'' + 
					"}";
	}
}
