/*
 * Converts between JSON text and Java objects through one lazily created, shared Jackson
 * ObjectMapper. It also builds JSON fragments by hand for single values and key/value pairs. The
 * parse and write helpers all go through getMapperInstance(false). jsonValue recurses through
 * arrays, lists and sets, hands maps to mapToJsonString, and quotes strings and chars with
 * markJsonString.
 */
package com.zenrora.infrastructure.REST;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.util.Assert;

public final class JsonUtil {
    
    /**
     * Shared mapper, null until getMapperInstance creates it on first use and reused after that.
     */
    private static ObjectMapper mapper;
    
    /**
     * Class names of primitive and boxed number and boolean arrays, joined by underscores.
     * arrayToJsonStyle tests membership with indexOf; for example, int[] has the name "[I". char[]
     * ("[C") is not listed, so it takes the quoting branch.
     */
    private static final String PRIMARY_ARRAY_TYPES = "[B_" +
            "[Ljava.lang.Byte;_"+
            "[S_"+
            "[Ljava.lang.Short;_"+
            "[I_"+
            "[Ljava.lang.Integer;_"+
            "[J_" +
            "[Ljava.lang.Long;_" +
            "[F_" +
            "[D_" +
            "[Ljava.lang.Float;_" +
            "[Ljava.lang.Double;_" +
            "[Z_" +
            "[Ljava.lang.Boolean;";
    
    
    /**
     * createNew 为 true 时返回新的 ObjectMapper, 否则返回共享实例.
     */
    public static synchronized ObjectMapper getMapperInstance(boolean createNew) {
        
        // The method is synchronized, so concurrent first calls cannot create two shared mappers.
        // A createNew caller gets its own mapper, and configuring it does not affect the shared
        // one.
        if(createNew) {
            return new ObjectMapper();
        }else {
            if(null==mapper) {
                mapper = new ObjectMapper();
            }
            return mapper;
        }
    }

    public static JsonNode stringToJson(String jsonString) throws IOException {
        // Assert.hasText throws IllegalArgumentException for null, empty or whitespace-only input
        // before Jackson sees it. BaseController reports that exception as a business exception.
        Assert.hasText(jsonString);
        return getMapperInstance(false).readTree(jsonString);
    }
    
    public static <T> T jsonStringToBean(String jsonString, Class<T> bean) throws IOException {
        Assert.hasText(jsonString);
        return getMapperInstance(false).readValue(jsonString, bean);
    }

    public static Map jsonStringToMap(String jsonString) throws IOException {
        Assert.hasText(jsonString);
        return getMapperInstance(false).readValue(jsonString, Map.class);
    }

    public static Map jsonByteArrayToMap(byte[] data) throws IOException {
        Assert.notNull(data);
        return getMapperInstance(false).readValue(data, Map.class);
    }

    public static String beanToJsonString(Object target) throws IOException {
        Assert.notNull(target);
        return getMapperInstance(false).writeValueAsString(target);
    }

    /**
     * Unlike the other writers, this method prints and swallows a serialization failure and
     * returns "{}", so a JsonProcessingException does not reach callers.
     */
    public static String mapToJsonString(Map map) {
        try {
            return getMapperInstance(false).writeValueAsString(map);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    
    /**
     * Example: jsonPair("a", 1) gives "a":1 and jsonPair("a", "x") gives "a":"x". The key is
     * quoted and escaped like a string value.
     */
    public static String jsonPair(String key,Object value) {
        String result = markJsonString(String.valueOf(key)) + ":";
        result += jsonValue(value);
        return result;
    }

    public static String jsonValue(Object value) {
        if(null==value){
            return "null";
        }
        StringBuilder sb = new StringBuilder();

        // Arrays are checked first, then List, Set and Map. Anything else goes to markJsonString,
        // which quotes only String and Character and writes other objects by toString(). For
        // example, Arrays.asList(1, "a") becomes [1,"a"].
        if(value.getClass().isArray()){
            sb.append(arrayToJsonStyle(value));
        }else if (value instanceof List){
            sb.append("[");
            List vl = (List)value;
            for (int i = 0; i < vl.size(); i++) {
                sb.append(jsonValue(vl.get(i)));
                sb.append(",");
            }
            // The trailing comma is removed only when something was appended, so an empty list
            // yields "[]".
            if (!vl.isEmpty()) {
                sb.deleteCharAt(sb.length()-1);
            }
            sb.append("]");
        }else if (value instanceof Set){
            sb.append("[");
            Set vs = (Set)value;
            for(Object vv : vs){
                sb.append(jsonValue(vv));
                sb.append(",");
            }
            if (!vs.isEmpty()) {
                sb.deleteCharAt(sb.length()-1);
            }
            sb.append("]");
        }else if (value instanceof Map) {
            // Maps go through Jackson rather than this method, so their values follow Jackson's
            // rules, not the hand-written ones here.
            sb.append(JsonUtil.mapToJsonString((Map)value));
        }else{
            sb.append(markJsonString(value));
        }
        return sb.toString();
    }

    /**
     * <b>转换char { -> [  }</b>
     */
    private static String bracesToBrackets(String c){
        return c.replace('{','[').replace('}',']');
    }

    /**
     * 给value进行标注: 如果value是String 或者 Character则转义后使用 " 包围, 否则使用普通方式
     */
    private static String markJsonString(Object value){
        if(   (value instanceof String) || (value instanceof Character)   ){
            // JsonStringEncoder escapes quotes, backslashes and control characters; for example,
            // a"b becomes "a\"b" with the surrounding quotes.
            return "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(value.toString())) + "\"";
        }else{
            return value.toString();
        }
    }


    private static String arrayToJsonStyle(final Object array){

        String clzName = array.getClass().getName();
        String result;

        if(PRIMARY_ARRAY_TYPES.indexOf(clzName)!=-1){
            // ArrayUtils.toString renders int[]{1,2} as {1,2}, and swapping braces for brackets
            // gives [1,2].
            result = bracesToBrackets(ArrayUtils.toString(array));
        }else {
            // Each char is quoted and escaped, so {'a','b'} becomes ["a","b"].
            if(clzName.equals("[C")){
                char [] vs = (char[])array;
                StringBuilder sb = new StringBuilder("[");
                for(int i=0;i<vs.length;i++){
                    sb.append(markJsonString(vs[i])).append(",");
                }
                if (vs.length > 0) {
                    sb.deleteCharAt(sb.length()-1);
                }
                sb.append("]");
                result = sb.toString();
            }else {
                // Every element is quoted and escaped via toString(). A null element throws
                // NullPointerException.
                Object [] vs = (Object[])array;
                StringBuilder sb = new StringBuilder("[");
                for(int i=0;i<vs.length;i++){
                    sb.append(markJsonString(vs[i].toString())).append(",");
                }
                if (vs.length > 0) {
                    sb.deleteCharAt(sb.length()-1);
                }
                sb.append("]");
                result = sb.toString();
            }
        }
        return result;
    }
}
