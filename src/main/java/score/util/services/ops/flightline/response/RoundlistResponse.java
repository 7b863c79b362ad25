/*
 * Reply shape for the flightline round list: the _BaseResponse fields plus a data list of Round,
 * left null when the reply has none.
 */
package score.util.services.ops.flightline.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import score.util.services.ops.base.response._BaseResponse;

import sputnik.flightline.core.Round;

public class RoundlistResponse extends _BaseResponse {
	
	@JsonProperty
	private ArrayList<Round> data;

	public ArrayList<Round> getData() {
		return data;
	}

	public void setData(ArrayList<Round> data) {
		this.data = data;
	}
}
