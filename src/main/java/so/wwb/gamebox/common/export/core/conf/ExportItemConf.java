package so.wwb.gamebox.common.export.core.conf;

import java.util.Map;

/**
 * 一个配置key的导出配置. The maps are keyed by locale string, e.g. "zh_CN".
 */
public class ExportItemConf {
	/**
	 * "name" or "name=width", separated by commas
	 */
	private String fields;
	/**
	 * Uses the same locale keys as tableHeadsMap. All maps stay null until set.
	 */
	private Map<String, String> titleMap;
	/**
	 * 表头, separated by commas in field order
	 */
	private Map<String, String> tableHeadsMap;
	/**
	 * key=字段名
	 */
	private Map<String, ExportItemFieldConf> exportItemFieldConfMap;

	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public Map<String, String> getTitleMap() {
		return titleMap;
	}

	public void setTitleMap(Map<String, String> titleMap) {
		this.titleMap = titleMap;
	}

	public Map<String, String> getTableHeadsMap() {
		return tableHeadsMap;
	}

	public void setTableHeadsMap(Map<String, String> tableHeadsMap) {
		this.tableHeadsMap = tableHeadsMap;
	}

	/**
	 * A field missing from this map is left untouched by dictsTranslateFormList and keeps even a
	 * non-string type.
	 */
	public Map<String, ExportItemFieldConf> getExportItemFieldConfMap() {
		return exportItemFieldConfMap;
	}

	public void setExportItemFieldConfMap(Map<String, ExportItemFieldConf> exportItemFieldConfMap) {
		this.exportItemFieldConfMap = exportItemFieldConfMap;
	}
}
