/*
 * Checks conversion between a product's standard codes and a device's dp ids. setUp resets the
 * StandInCloud, logs in, binds two unpaired wifi devices to a new home, and caches one product
 * whose schema gives each code a strategy. The tests drive NonStandardConverter in both directions
 * on LIGHT, check that products without strategies or with compatibility off convert nothing,
 * resolve strategy names through StrategyMapping, swap ids and codes using the device's schema
 * map, and run SigMeshSchemaParser on a schema built by hand. The cloud and ProductCache are
 * singletons shared by every test, so setUp's reset and clear must run before each test.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.sdk.bean.ProductBean;
import com.tuya.smart.sdk.bean.StandSchema;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** J27: standard codes and dp ids converted through the product's strategies. */
@RunWith(RobolectricTestRunner.class)
public class DpConversionTest {
    /**
     * Device id that every conversion is keyed by; the assertions expect switch_led, work_mode and
     * bright_value on its dp ids 20, 21 and 22.
     */
    private static final String LIGHT = "wf02b81d4f6a0c";

    @Before
    public void setUp() {
        // reset comes before get so each test starts from an empty cloud rather than one left over
        // from an earlier test.
        StandInCloud.reset();
        StandInCloud cloud = StandInCloud.get();
        cloud.loginOrRegisterWithUid("49", "anna", "pw");
        long home = cloud.createHome("Home");
        cloud.bind(cloud.nextUnpaired("wifi"), home, null);
        cloud.bind(cloud.nextUnpaired("wifi"), home, null);
        // Clearing the cache keeps products cached by earlier tests from leaking in, including the
        // replacement made in productsWithoutStrategiesOrCompatibilityConvertNothing.
        ProductCache.getInstance().clear();
        // Function schemas are used from codes to ids and status schemas on the way back;
        // bright_value has no status entry, and the two enum mappings point in opposite
        // directions.
        ProductCache.getInstance().cacheProducts(Arrays.asList(new ProductBean("lampq4m8", new StandSchema(true,
                Arrays.asList(new StandSchema.FunctionSchemaListBean("switch_led", "default", ""),
                        new StandSchema.FunctionSchemaListBean("work_mode", "enum", "{\"colour\":\"scene\"}"),
                        new StandSchema.FunctionSchemaListBean("bright_value", "dj_v2_color_alg", "")),
                Arrays.asList(new StandSchema.StatusSchemaListBean("switch_led", "default", ""),
                        new StandSchema.StatusSchemaListBean("work_mode", "enum", "{\"scene\":\"colour\"}"))))));
    }

    @Test
    public void standardCodesBecomeDpIdsAndBack() {
        Map<String, Object> standard = new HashMap<>();
        standard.put("switch_led", true);
        standard.put("work_mode", "colour");
        standard.put("bright_value", 300);
        // unknown_code has no function schema, so convert drops it and the result holds only 3
        // entries.
        standard.put("unknown_code", 1);
        Map<String, Object> ids = NonStandardConverter.convert(standard, LIGHT);
        assertEquals(3, ids.size());
        assertEquals(true, ids.get("20"));
        // "colour" passes through the enum mapping {"colour":"scene"} and arrives under id 21 as
        // "scene".
        assertEquals("scene", ids.get("21"));
        assertEquals(300, ids.get("22"));

        // The reverse direction reads the status schemas: "scene" maps back to "colour", and 22
        // has no status entry, so only two entries come back.
        Map<String, Object> back = NonStandardConverter.convertJsonToMap("{\"20\":false,\"21\":\"scene\",\"22\":10}", LIGHT);
        assertEquals(2, back.size());
        assertEquals(false, back.get("switch_led"));
        assertEquals("colour", back.get("work_mode"));
    }

    @Test
    public void productsWithoutStrategiesOrCompatibilityConvertNothing() {
        Map<String, Object> standard = new HashMap<>();
        standard.put("unknown_code", 1);
        // A map with no known code gives null, not an empty map.
        assertNull(NonStandardConverter.convert(standard, LIGHT));
        // Replacing the schema with compatibility off and no lists makes even the known switch_led
        // convert to null, and convertToJson to an empty string.
        ProductCache.getInstance().updateProducts(Arrays.asList(new ProductBean("lampq4m8", new StandSchema(false, null, null))));
        standard.put("switch_led", true);
        assertNull(NonStandardConverter.convert(standard, LIGHT));
        assertEquals("", NonStandardConverter.convertToJson(standard, LIGHT));
    }

    @Test
    public void strategyCodesPickTheirStrategy() {
        assertSame(BaseStrategy.getDefault(), StrategyMapping.resolveStrategy("default"));
        assertSame(EnumStrategy.getInstance(), StrategyMapping.resolveStrategy("enum"));
        // An alg-named code absent from the product schema still resolves to AlgStrategy's single
        // instance; an unknown name gives null.
        assertSame(AlgStrategy.getInstance(), StrategyMapping.resolveStrategy("cz_timer2_alg"));
        assertNull(StrategyMapping.resolveStrategy("nosuch"));
        // A value missing from the enum mapping passes through unchanged under its code.
        assertEquals("white", EnumStrategy.getInstance().convert("work_mode", "white", "{\"colour\":\"scene\"}").get("work_mode"));
    }

    @Test
    public void dpIdsAndCodesSwapBySchema() {
        Map<String, com.tuya.smart.android.device.bean.SchemaBean> schema =
                StandInCloud.get().deviceBean(LIGHT).getSchemaMap();
        Map<String, Object> codes = new HashMap<>();
        codes.put("switch_led", true);
        codes.put("bright_value", 500);
        // The JSON text is compared exactly, so this pins the key order, 22 before 20, as well as
        // the values.
        assertEquals("{\"22\":500,\"20\":true}", DpIdConverter.encodeToIdJson(codes, schema));
        Map<String, Object> back = DpIdConverter.jsonToCodes("{\"20\":true,\"22\":500}", schema);
        assertEquals(codes, back);
    }

    @Test
    public void meshSchemasListSwitchesThenTheOtherDps() {
        // LinkedHashMap keeps insertion order, so the parser sees dps 1, 2, 7 and 9 in that order.
        Map<String, com.tuya.smart.android.device.bean.SchemaBean> schema = new java.util.LinkedHashMap<>();
        String[][] dps = {{"1", "switch_1", "bool"}, {"2", "switch_2", "bool"}, {"7", "countdown_1", "value"}, {"9", "switch_7", "bool"}};
        for (String[] dp : dps) {
            com.tuya.smart.android.device.bean.SchemaBean bean = new com.tuya.smart.android.device.bean.SchemaBean();
            bean.id = dp[0];
            bean.code = dp[1];
            bean.schemaType = dp[2];
            bean.mode = "rw";
            schema.put(dp[0], bean);
        }
        SigMeshSchemaParser parser = new SigMeshSchemaParser();
        // Only the bool dps with switch_ codes are picked; countdown_1 (value type) is left out.
        assertEquals(Arrays.asList(1, 2, 9), parser.getSwitchIds(schema));
        // Switches are listed before the other dps, so position 2 holds switch_7, the third switch
        // with index 3, and position 3 holds countdown_1.
        java.util.List<Schema> schemas = parser.buildSchemas("0102", schema, true);
        assertEquals(4, schemas.size());
        assertEquals(3, ((DefaultSchema) schemas.get(2)).getSwitchIndex());
        assertEquals("countdown_1", schemas.get(3).getCode());
        assertEquals("7", schemas.get(3).getDpId());
        assertEquals("value", schemas.get(3).getType());
        assertEquals(7, parser.getDefaultSchemas().size());
        // null value and schema convert to an empty string rather than throwing.
        assertEquals("", parser.convertValue(null, null));
        assertEquals("02", MeshCategoryUtils.getCategoryType("0204"));
    }
}
