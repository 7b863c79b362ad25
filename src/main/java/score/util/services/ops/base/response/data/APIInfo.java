package score.util.services.ops.base.response.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What a remote API says about itself: its type (e.g. "FLIGHTLINE") and version.
 */
public class APIInfo {

	@JsonProperty
	private String apiType;

	@JsonProperty
	private Integer apiVersion;

	public String getApiType() {
		return apiType;
	}

	public void setApiType(String apiType) {
		this.apiType = apiType;
	}

	public Integer getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(Integer apiVersion) {
		this.apiVersion = apiVersion;
	}

}
