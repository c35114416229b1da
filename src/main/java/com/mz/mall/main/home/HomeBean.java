/*
 * Home-page response holding the frame version, the section frames and each section's data.
 */
package com.mz.mall.main.home;

import com.mz.platform.base.BaseBean;

import java.util.List;

public class HomeBean extends BaseBean {
    public String Fv;
    public List<FrameItemBean> ModuleFrames;
    public List<ModuleDataBean> ModuleData;
}
