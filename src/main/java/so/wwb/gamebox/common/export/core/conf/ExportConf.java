/*
 * Holds the whole export configuration as a map from configuration key to that key's
 * ExportItemConf, set and read as given.
 */
package so.wwb.gamebox.common.export.core.conf;

import java.util.Map;

/**
 * 导出配置: key=配置key
 */
public class ExportConf {
	private Map<String, ExportItemConf> exportItemConfs;

	public Map<String, ExportItemConf> getExportItemConfs() {
		return exportItemConfs;
	}

	public void setExportItemConfs(Map<String, ExportItemConf> exportItemConfs) {
		this.exportItemConfs = exportItemConfs;
	}
}
