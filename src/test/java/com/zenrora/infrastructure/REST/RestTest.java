/*
 * Checks how BaseController turns each exception into a response code and detail, and how binding
 * errors are joined into one message. It also checks that RestResponse refuses to build a failure
 * from the success status or from blank text, and how JsonUtil renders arrays, collections, maps,
 * strings and null. Detail assertions follow whether this environment exposes details, which SHOWN
 * measures once.
 */
package com.zenrora.infrastructure.REST;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.zenrora.ApplicationException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import org.junit.jupiter.api.Test;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.validation.BeanPropertyBindingResult;

class RestTest {

    private final BaseController controller = new BaseController();
    // getDetail hides details unless the showDetail environment variable enables them
    private static final boolean SHOWN = "d".equals(RestResponse.ok().setDetail("d").getDetail());

    /**
     * When details are hidden, getDetail yields "n/a" whatever was set, so the expected detail is
     * swapped out rather than the check skipped.
     */
    private static void check(RestResponse r, int code, String detail) {
        assertEquals(code, r.getCode());
        assertEquals(SHOWN ? detail : "n/a", r.getDetail());
    }

    @Test
    void handlersGiveCodesAndDetails() {
        // A data-access failure gets code 3000 and a fixed detail, so the exception's own text
        // never reaches the response.
        check(controller.handle(new DataRetrievalFailureException("secret sql")), 3000, "数据库更新失败, 请参考日志确定失败原因");
        check(controller.handle(new ApplicationException("库存不足")), 6000, "库存不足");
        // A blank string makes stringToJson throw IllegalArgumentException, which the handler
        // treats like ApplicationException: code 6000 with the message as detail.
        IllegalArgumentException blank = assertThrows(IllegalArgumentException.class, () -> JsonUtil.stringToJson(" "));
        check(controller.handle(blank), 6000, blank.getMessage());
        // Malformed JSON makes jsonStringToMap throw an IOException, which maps to 4000 with its
        // localized message.
        IOException parse = assertThrows(IOException.class, () -> JsonUtil.jsonStringToMap("{bad"));
        check(controller.handle(parse), 4000, parse.getLocalizedMessage());
        // The message for a data-access failure is fixed, whatever the exception text.
        assertEquals("数据库操作异常", controller.handle(new DataRetrievalFailureException("x")).getMessage());
    }

    @Test
    void bindingErrorsAndResponseRules() throws Exception {
        BeanPropertyBindingResult errors = new BeanPropertyBindingResult(new Object(), "form");
        // With no errors recorded, the handler still returns a generic message instead of an empty
        // one.
        assertEquals("参数异常", controller.handleBindingErrors(errors).getMessage());
        errors.reject("c1", "a");
        errors.reject("c2", "b");
        RestResponse r = controller.handleBindingErrors(errors);
        assertEquals(4000, r.getCode());
        // Every global error message is followed by " ; ", the last one too, so two errors give "a
        // ; b ; ".
        assertEquals("a ; b ; ", r.getMessage());
        // A failure response cannot carry the success status, and a blank message is refused as
        // well.
        assertThrows(IllegalArgumentException.class, () -> RestResponse.no(Status.SUCCESS));
        assertThrows(IllegalArgumentException.class, () -> RestResponse.no(Status.UNKNOW, " "));
        // Round-trips a success response: code 0, the default message, data as a JSON array, and
        // no status property in the output.
        JsonNode json = JsonUtil.stringToJson(JsonUtil.beanToJsonString(RestResponse.ok().setData(Arrays.asList(1, 2))));
        assertEquals(0, json.get("code").asInt());
        assertEquals("请求成功", json.get("message").asText());
        assertEquals("[1,2]", json.get("data").toString());
        assertFalse(json.has("status"));
    }

    @Test
    void jsonValues() {
        // jsonPair writes key:value without braces, and char arrays become arrays of one-character
        // strings.
        assertEquals("\"a\":[1,2]", JsonUtil.jsonPair("a", new int[] {1, 2}));
        assertEquals("[\"x\",\"y\"]", JsonUtil.jsonValue(new char[] {'x', 'y'}));
        assertEquals("[\"p\",\"q\"]", JsonUtil.jsonValue(Arrays.asList("p", "q")));
        // An empty collection gives [] and null gives the literal null.
        assertEquals("[]", JsonUtil.jsonValue(Collections.emptySet()));
        assertEquals("{\"k\":1}", JsonUtil.jsonValue(Collections.singletonMap("k", 1)));
        assertEquals("\"s\"", JsonUtil.jsonValue("s"));
        assertEquals("null", JsonUtil.jsonValue(null));
    }

    @Test
    void jsonValueKeepsNumbersAndBooleansOfListsAndSets() {
        // List and set elements keep their JSON type, so numbers and booleans stay unquoted.
        assertEquals("[1,true]", JsonUtil.jsonValue(Arrays.asList(1, true)));
        assertEquals("[2.5]", JsonUtil.jsonValue(Collections.singleton(2.5)));
    }

    @Test
    void jsonValueEscapesQuotesAndBackslashes() {
        // Keys and values are both escaped: a quote becomes backslash-quote and a backslash is
        // doubled, and the same holds inside String and char arrays.
        assertEquals("\"k\\\"\":\"a\\\\b\"", JsonUtil.jsonPair("k\"", "a\\b"));
        assertEquals("[\"\\\"\"]", JsonUtil.jsonValue(new String[] {"\""}));
        assertEquals("[\"\\\"\"]", JsonUtil.jsonValue(new char[] {'"'}));
    }

    @Test
    void jsonValueOfDoubleArray() {
        assertEquals("[0.5,2.25]", JsonUtil.jsonValue(new double[] {0.5, 2.25}));
    }
}
