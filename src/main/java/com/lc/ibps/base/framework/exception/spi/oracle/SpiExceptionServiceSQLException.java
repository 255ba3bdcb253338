/*
 * Turns a java.sql.SQLException into a readable message, and in the WithState variants into a pair
 * of a state code and a message. Each method casts its argument and logs the vendor code and SQL
 * state at debug level. It special-cases error code 12899 by using regular expressions to pull the
 * table, column, actual length and maximum length out of the driver message. Those four values
 * fill localized text keyed by StateEnum codes, and any other code passes the driver message
 * through. The Exception and Throwable overloads share the same logic.
 */
package com.lc.ibps.base.framework.exception.spi.oracle;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;

public class SpiExceptionServiceSQLException extends AbstractSpiExceptionService {

    private static final Logger logger = LoggerFactory.getLogger(SpiExceptionServiceSQLException.class);

    @Override
    public String getClassName() {
        // Fully qualified name of java.sql.SQLException; each analysis method casts its argument
        // to this type and throws ClassCastException for anything else.
        return SQLException.class.getName();
    }

    @Override
    public String doAnalysis(Exception exception) {
        StringBuilder message = new StringBuilder();
        SQLException sqlException = (SQLException) exception;
        int errorCode = sqlException.getErrorCode();
        String state = sqlException.getSQLState();
        if(logger.isDebugEnabled()) {
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        String error = sqlException.getMessage();
        // ORA-12899: value too large for column; table and column are the last two quoted names,
        // actual and maximum length the last two numbers of the message
        if(12899 == errorCode) {
            List<String> collection = new ArrayList<>();
            // Collects every double-quoted identifier (a letter or underscore, then letters,
            // digits or underscores), keeping the quotes because the whole match is kept. For
            // "HR"."EMP"."NAME" the list holds three entries, so the last two give table "EMP" and
            // column "NAME" and a leading schema name is skipped. With fewer than two matches, get
            // throws IndexOutOfBoundsException.
            ReUtil.findAll("\"[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*\"", error, 0, collection);
            String tableName = collection.get(collection.size() - 2);
            String fieldName = collection.get(collection.size() - 1);
            message.append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_TABLE.getCode())).append(tableName)
                    .append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_FIELD.getCode())).append(fieldName)
                    .append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_LONG.getCode()));
            List<String> collectionSize = new ArrayList<>();
            // Collects every run of digits, including the 12899 in the message prefix. For a
            // message ending "(actual: 12, maximum: 10)" the list ends with 12 and 10, so really
            // is 12 and max is 10. With fewer than two runs, get throws IndexOutOfBoundsException.
            ReUtil.findAll("[\\d]+", error, 0, collectionSize);
            String really = collectionSize.get(collectionSize.size() - 2);
            String max = collectionSize.get(collectionSize.size() - 1);
            // The maximum is written before the actual length, after the table, field and length
            // fragments.
            message.append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_EXCEPTION_MAX.getCode())).append(max).append("，")
                    .append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_EXCEPTION_ACTUAL.getCode())).append(really).append("。");
        } else {
            message.append(exception.getMessage());
        }
        return message.toString();
    }

    @Override
    public String doAnalysis(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        SQLException sqlException = (SQLException) throwable;
        int errorCode = sqlException.getErrorCode();
        String state = sqlException.getSQLState();
        if(logger.isDebugEnabled()) {
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        String error = sqlException.getMessage();
        if(12899 == errorCode) {
            List<String> collection = new ArrayList<>();
            ReUtil.findAll("\"[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*\"", error, 0, collection);
            String tableName = collection.get(collection.size() - 2);
            String fieldName = collection.get(collection.size() - 1);
            message.append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_TABLE.getCode())).append(tableName)
                    .append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_FIELD.getCode())).append(fieldName)
                    .append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_LONG.getCode()));
            List<String> collectionSize = new ArrayList<>();
            ReUtil.findAll("[\\d]+", error, 0, collectionSize);
            String really = collectionSize.get(collectionSize.size() - 2);
            String max = collectionSize.get(collectionSize.size() - 1);
            message.append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_EXCEPTION_MAX.getCode())).append(max).append("，")
                    .append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_EXCEPTION_ACTUAL.getCode())).append(really).append("。");
        } else {
            message.append(throwable.getMessage());
        }
        return message.toString();
    }

    @Override
    public Pair<Integer, String> doAnalysisWithState(Exception exception) {
        StringBuilder message = new StringBuilder();
        SQLException sqlException = (SQLException) exception;
        int errorCode = sqlException.getErrorCode();
        String state = sqlException.getSQLState();
        if(logger.isDebugEnabled()) {
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        String error = sqlException.getMessage();
        int code = 500;
        if(12899 == errorCode) {
            List<String> collection = new ArrayList<>();
            ReUtil.findAll("\"[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*\"", error, 0, collection);
            String tableName = collection.get(collection.size() - 2);
            String fieldName = collection.get(collection.size() - 1);
            List<String> collectionSize = new ArrayList<>();
            ReUtil.findAll("[\\d]+", error, 0, collectionSize);
            String really = collectionSize.get(collectionSize.size() - 2);
            String max = collectionSize.get(collectionSize.size() - 1);
            // A single localized template under "state." plus this code replaces the chain of
            // fragments that doAnalysis builds.
            code = StateEnum.EXCEPTION_SPI_DATABASE_TABLE_FIELD_NOT_ENOUGH_LONG_INCLUDING_MAXIMUM_AND_ACTUAL_VALUE.getCode();
            // The arguments go in the order table, field, maximum, actual, which differs from the
            // order the values were extracted, so the template's placeholders must follow this
            // order.
            message.append(I18nUtil.getMessage("state."+code, new Object[]{tableName, fieldName, max, really}));
        } else {
            message.append(exception.getMessage());
            // Errors other than 12899 keep the driver message under the Oracle SQL state code.
            code = StateEnum.EXCEPTION_SPI_ORACLE_SERVICE_SQL.getCode();
        }
        return Pair.of(code, message.toString());
    }

    @Override
    public Pair<Integer, String> doAnalysisWithState(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        SQLException sqlException = (SQLException) throwable;
        int errorCode = sqlException.getErrorCode();
        String state = sqlException.getSQLState();
        if(logger.isDebugEnabled()) {
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        String error = sqlException.getMessage();
        int code = 500;
        if(12899 == errorCode) {
            List<String> collection = new ArrayList<>();
            ReUtil.findAll("\"[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*\"", error, 0, collection);
            String tableName = collection.get(collection.size() - 2);
            String fieldName = collection.get(collection.size() - 1);
            List<String> collectionSize = new ArrayList<>();
            ReUtil.findAll("[\\d]+", error, 0, collectionSize);
            String really = collectionSize.get(collectionSize.size() - 2);
            String max = collectionSize.get(collectionSize.size() - 1);
            code = StateEnum.EXCEPTION_SPI_DATABASE_TABLE_FIELD_NOT_ENOUGH_LONG_INCLUDING_MAXIMUM_AND_ACTUAL_VALUE.getCode();
            // Same template and argument order as the Exception overload above, so a change to one
            // needs the same change in the other.
            message.append(I18nUtil.getMessage("state."+code, new Object[]{tableName, fieldName, max, really}));
        } else {
            message.append(throwable.getMessage());
            code = StateEnum.EXCEPTION_SPI_ORACLE_SERVICE_SQL.getCode();
        }
        return Pair.of(code, message.toString());
    }
}
