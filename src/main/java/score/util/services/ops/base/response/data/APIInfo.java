package score.util.services.ops.base.response.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What a remote API says about itself: its type (e.g. "FLIGHTLINE") and version.
 */
public class APIInfo {

	/**
	 * There are no accessors. Jackson fills these through their field annotations.
	 */
	@JsonProperty
	private String apiType;

	@JsonProperty
	private Integer apiVersion;

}
