package score.util.services.ops.flightline.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import score.util.services.ops.base.response._BaseResponse;

/**
 * Reply envelope whose data field, when present, is a plain text (replies to the DELETE requests).
 */
public class StringResponse extends _BaseResponse {

	/**
	 * Jackson fills this from "data". It stays null when the key is absent.
	 */
	@JsonProperty
	private String data;

}
