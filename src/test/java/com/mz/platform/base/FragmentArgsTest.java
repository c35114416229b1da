/*
 * Checks FragmentArgs, which makes a fragment and calls its setters by name from a map of method
 * names to values. Values are matched to parameter types: an Integer reaches an int setter and the
 * IndustryBean reaches a setter declared for BaseBean. An Integer does not reach a Long setter,
 * and apply then throws NoSuchMethodException.
 */
package com.mz.platform.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs under the plain framework Application rather than the app's own class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentArgsTest {

    /**
     * Public and static with the implicit no-argument constructor, as a fragment built from its
     * class needs; the fields are package-private so the test can read what each setter stored.
     */
    public static class Page extends Fragment {
        Long orderCode;
        int type;
        BaseBean detail;

        public void setOrderCode(Long orderCode) {
            this.orderCode = orderCode;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setProductList(BaseBean detail) {
            this.detail = detail;
        }
    }

    @Test
    public void tabPageIsCreatedWithItsSettersCalledByName() throws Exception {
        IndustryBean detail = new IndustryBean();
        Map<String, Object> setters = new HashMap<String, Object>();
        setters.put("setOrderCode", 42L);
        setters.put("setType", 103);
        setters.put("setProductList", detail);

        Page page = (Page) FragmentArgs.create(Page.class, setters);

        assertEquals(Long.valueOf(42), page.orderCode);
        assertEquals(103, page.type);
        assertSame(detail, page.detail);
    }

    @Test
    public void setterOfAnotherTypeOrNameIsAnError() throws Exception {
        Map<String, Object> setters = new HashMap<String, Object>();
        // 42 here is an Integer, not a Long, so no setOrderCode(Long) match is found.
        setters.put("setOrderCode", 42);
        try {
            FragmentArgs.apply(new Page(), setters);
            fail();
        } catch (NoSuchMethodException expected) {
        }
    }
}
