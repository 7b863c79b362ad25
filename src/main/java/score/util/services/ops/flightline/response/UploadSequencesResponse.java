package score.util.services.ops.flightline.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import score.util.services.ops.base.response._BaseResponse;

import sputnik.flightline.core.Sequence;

/**
 * Reply envelope to POST /sequences; data, when present, is the list of sequences the flight line holds.
 */
public class UploadSequencesResponse extends _BaseResponse {

	/**
	 * Jackson fills this from the "data" key. It stays null when the reply has none.
	 */
	@JsonProperty
	private List<Sequence> data;

}
