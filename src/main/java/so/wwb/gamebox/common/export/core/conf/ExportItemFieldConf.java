/*
 * Carries one field's locale-keyed patterns and a dictionary from raw field values to per-locale
 * texts; the setters store the given maps themselves and the getters return them unchanged.
 */
package so.wwb.gamebox.common.export.core.conf;

import java.util.Map;

/**
 * 字段配置: patterns and dictionary texts, keyed by locale string.
 */
public class ExportItemFieldConf {
	private Map<String, String> patternMap;
	/**
	 * key=字段值, value=(key=locale, value=字典文字)
	 */
	private Map<String, Map<String, String>> dictsMap;

	public Map<String, String> getPatternMap() {
		return patternMap;
	}

	public void setPatternMap(Map<String, String> patternMap) {
		this.patternMap = patternMap;
	}

	public Map<String, Map<String, String>> getDictsMap() {
		return dictsMap;
	}

	public void setDictsMap(Map<String, Map<String, String>> dictsMap) {
		this.dictsMap = dictsMap;
	}
}
