/*
 * Extends APIResponse with one Jackson-bound data field holding an APIInfo, read and written
 * through a plain getter and setter.
 */
package score.util.services.ops.base.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import score.util.services.ops.base.response.data.APIInfo;

public class APIInfoResponse extends APIResponse {

	@JsonProperty
	private APIInfo data;

	public APIInfo getData() {
		return data;
	}

	public void setData(APIInfo data) {
		this.data = data;
	}

}
