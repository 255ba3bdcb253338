/*
 * Turns a SQL Server driver exception into a message for users, and in the WithState variants into
 * a pair of a numeric state code and a message. Each method casts its argument to
 * SQLServerException and logs the vendor error code and SQL state at debug level. It then branches
 * on error code 8152, which gets localized text fetched under "state." plus a StateEnum code,
 * while every other code falls back to the driver's own message. The Exception and Throwable
 * overloads run the same logic.
 */
package com.lc.ibps.base.framework.exception.spi.mssql;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;
import com.microsoft.sqlserver.jdbc.SQLServerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;

public class SpiExceptionServiceSQLServerException extends AbstractSpiExceptionService {

    private static final Logger logger = LoggerFactory.getLogger(SpiExceptionServiceSQLServerException.class);

    @Override
    public String getClassName() {
        // Fully qualified name of SQLServerException, the type that every analysis method below
        // casts its argument to.
        return SQLServerException.class.getName();
    }

    @Override
    public String doAnalysis(Exception exception) {
        StringBuilder message = new StringBuilder();
        // Precondition: the argument must be a SQLServerException, or this cast throws
        // ClassCastException.
        SQLServerException sqlServerException = (SQLServerException) exception;
        int errorCode = sqlServerException.getErrorCode();
        String state = sqlServerException.getSQLState();
        if(logger.isDebugEnabled()) {
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        // 8152: string or binary data would be truncated
        if(8152 == errorCode) {
            // Joins two localized fragments, the field text and then the length text, with no
            // column name or sizes, since nothing is parsed out of the driver message here.
            message.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_FIELD.getCode()))
                    .append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_LONG.getCode()));
        } else {
            message.append(exception.getMessage());
        }
        return message.toString();
    }

    @Override
    public String doAnalysis(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        SQLServerException sqlServerException = (SQLServerException) throwable;
        int errorCode = sqlServerException.getErrorCode();
        String state = sqlServerException.getSQLState();
        if(logger.isDebugEnabled()) {
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        if(8152 == errorCode) {
            message.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_FIELD.getCode()))
                    .append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_LONG.getCode()));
        } else {
            // Any other error code passes the driver message through unchanged.
            message.append(throwable.getMessage());
        }
        return message.toString();
    }

    @Override
    public Pair<Integer, String> doAnalysisWithState(Exception exception) {
        StringBuilder message = new StringBuilder();
        SQLServerException sqlServerException = (SQLServerException) exception;
        int errorCode = sqlServerException.getErrorCode();
        String state = sqlServerException.getSQLState();
        if(logger.isDebugEnabled()) {
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        int code = 500;
        if(8152 == errorCode) {
            // The pair carries this state code, and its message is looked up under the key built
            // from the same code, so the code and the text stay in step.
            code = StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG.getCode();
            message.append(I18nUtil.getMessage("state." + code));
        } else {
            message.append(exception.getMessage());
            // Any other error code keeps the raw driver message but is tagged with the SQL Server
            // state code rather than the initial value.
            code = StateEnum.EXCEPTION_SPI_SERVICE_SQL_SERVER_EXCEPTION.getCode();
        }
        return Pair.of(code, message.toString());
    }

    @Override
    public Pair<Integer, String> doAnalysisWithState(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        SQLServerException sqlServerException = (SQLServerException) throwable;
        int errorCode = sqlServerException.getErrorCode();
        String state = sqlServerException.getSQLState();
        if(logger.isDebugEnabled()) {
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        int code = 500;
        if(8152 == errorCode) {
            code = StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG.getCode();
            message.append(I18nUtil.getMessage("state." + code));
        } else {
            message.append(throwable.getMessage());
            code = StateEnum.EXCEPTION_SPI_SERVICE_SQL_SERVER_EXCEPTION.getCode();
        }
        return Pair.of(code, message.toString());
    }
}
