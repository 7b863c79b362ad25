/*
 * Reply shape for a list of competitions: the APIResponse fields plus a Jackson-bound data list of
 * Competition, null unless the reply or the setter fills it.
 */
package score.util.services.ops.notauscore.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import score.util.services.ops.base.response.APIResponse;

import sputnik.notauscore.core.Competition;

public class CompetitionListResponse extends APIResponse {

	@JsonProperty
	private ArrayList<Competition> data;

	public ArrayList<Competition> getData() {
		return data;
	}

	public void setData(ArrayList<Competition> data) {
		this.data = data;
	}
	
}
