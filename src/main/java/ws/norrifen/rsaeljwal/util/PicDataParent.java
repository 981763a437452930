/*
 * Holds a list of PictData items, exposed through a plain getter and setter.
 */
package ws.norrifen.rsaeljwal.util;

import java.util.List;

public class PicDataParent {
	private List<PictData> pictData;

	public List<PictData> getPictData() {
		return pictData;
	}

	public void setPictData(List<PictData> pictData) {
		this.pictData = pictData;
	}

}
