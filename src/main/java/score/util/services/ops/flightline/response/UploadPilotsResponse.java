package score.util.services.ops.flightline.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import score.util.services.ops.base.response._BaseResponse;

import sputnik.flightline.core.Pilot;

/**
 * Reply envelope to POST /pilots; data, when present, is the list of pilots the flight line holds.
 */
public class UploadPilotsResponse extends _BaseResponse {

	/**
	 * Jackson fills this from the "data" key. It stays null when the reply has none.
	 */
	@JsonProperty
	private List<Pilot> data;

}
