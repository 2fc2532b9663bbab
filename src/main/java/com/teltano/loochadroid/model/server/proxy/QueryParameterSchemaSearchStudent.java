/*
 * A protostuff Schema that encodes and decodes the student-search query as ten numbered fields. It
 * is a single shared instance, and its four field tables must agree: fieldMap maps names to
 * numbers, getFieldName maps numbers back to names, mergeFrom reads by number and writeTo writes
 * by number. The layout is name as a string; province, city, group, depart, birth province and
 * birth city as 64-bit ids; and year, gender and type as 32-bit ints. For example, "year" is field
 * 6 in every table.
 */
package com.teltano.loochadroid.model.server.proxy;

import com.teltano.loochadroid.model.server.QueryParameterSearchStudent;
import io.protostuff.Input;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.IOException;
import java.util.HashMap;

public class QueryParameterSchemaSearchStudent implements Schema<QueryParameterSearchStudent>{

    /**
     * Name-to-number lookup used by getFieldNumber; it must stay in step with the switch in
     * getFieldName and with the numbers in mergeFrom and writeTo.
     */
    final HashMap<String, Integer> fieldMap = new HashMap<String, Integer>();

    /**
     * Built eagerly when the class loads, so every caller shares one filled fieldMap.
     */
    private static QueryParameterSchemaSearchStudent instance = new QueryParameterSchemaSearchStudent();

    public static QueryParameterSchemaSearchStudent getInstance() {
        return instance;
    }

    private QueryParameterSchemaSearchStudent(){
        fieldMap.put("name", 1);
        fieldMap.put("province_id", 2);
        fieldMap.put("city_id", 3);
        fieldMap.put("group_id", 4);
        fieldMap.put("depart_id", 5);
        fieldMap.put("year", 6);
        fieldMap.put("gender", 7);
        fieldMap.put("birth_province_id", 8);
        fieldMap.put("birth_city_id", 9);
        fieldMap.put("type", 10);
    }

    @Override
    public QueryParameterSearchStudent newMessage() {
        return new QueryParameterSearchStudent();
    }

    @Override
    public Class<QueryParameterSearchStudent> typeClass() {
        return QueryParameterSearchStudent.class;
    }

    @Override
    public String messageName() {
        return QueryParameterSearchStudent.class.getSimpleName();
    }

    @Override
    public String messageFullName() {
        return QueryParameterSearchStudent.class.getName();
    }

    /**
     * Always true, so no field is required before writing.
     */
    @Override
    public boolean isInitialized(QueryParameterSearchStudent message) {
        return true;
    }

    @Override
    public void mergeFrom(Input input, QueryParameterSearchStudent queryParameterSearchStudent) throws IOException {
        // readFieldNumber returns 0 once the message ends, and case 0 leaves the loop. Any other
        // number fills its field and reads on, so a field that appears twice keeps the last value
        // read.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this)){
            switch(number){
                case 0:
                    return;
                case 1:
                    queryParameterSearchStudent.name = input.readString();
                    break;
                case 2:
                    queryParameterSearchStudent.province_id = input.readInt64();
                    break;
                case 3:
                    queryParameterSearchStudent.city_id = input.readInt64();
                    break;
                case 4:
                    queryParameterSearchStudent.group_id = input.readInt64();
                    break;
                case 5:
                    queryParameterSearchStudent.depart_id = input.readInt64();
                    break;
                case 6:
                    queryParameterSearchStudent.year = input.readInt32();
                    break;
                case 7:
                    queryParameterSearchStudent.gender = input.readInt32();
                    break;
                case 8:
                    queryParameterSearchStudent.birth_province_id = input.readInt64();
                    break;
                case 9:
                    queryParameterSearchStudent.birth_city_id = input.readInt64();
                    break;
                case 10:
                    queryParameterSearchStudent.type = input.readInt32();
                    break;
                // Numbers outside 1 to 10 go to the input's own unknown-field handling.
                default:
                    input.handleUnknownField(number, this);
            }
        }
    }

    @Override
    public void writeTo(Output output, QueryParameterSearchStudent queryParameterSearchStudent) throws IOException {
        // Every field is written in number order with repeated set to false, including numeric
        // fields that still hold their default values.
        output.writeString(1, queryParameterSearchStudent.name, false);
        output.writeInt64(2, queryParameterSearchStudent.province_id, false);
        output.writeInt64(3, queryParameterSearchStudent.city_id, false);
        output.writeInt64(4, queryParameterSearchStudent.group_id, false);
        output.writeInt64(5, queryParameterSearchStudent.depart_id, false);
        output.writeInt32(6, queryParameterSearchStudent.year, false);
        output.writeInt32(7, queryParameterSearchStudent.gender, false);
        output.writeInt64(8, queryParameterSearchStudent.birth_province_id, false);
        output.writeInt64(9, queryParameterSearchStudent.birth_city_id, false);
        output.writeInt32(10, queryParameterSearchStudent.type, false);
    }

    @Override
    public String getFieldName(int number) {
        switch(number){
            case 1:
                return "name";
            case 2:
                return "province_id";
            case 3:
                return "city_id";
            case 4:
                return "group_id";
            case 5:
                return "depart_id";
            case 6:
                return "year";
            case 7:
                return "gender";
            case 8:
                return "birth_province_id";
            case 9:
                return "birth_city_id";
            case 10:
                return "type";
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        // An unknown name maps to 0, which is never a valid field number here. For example,
        // "gender" gives 7 and "age" gives 0.
        final Integer number = fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }


}
