/*
 * Turns a PostgreSQL driver exception into a readable message, and in the WithState variants into
 * a pair of a state code and a message. Each method casts its argument to PSQLException and logs
 * the vendor code and SQL state at debug level. Only error code 0 together with SQL state 22001 is
 * treated specially, by extracting the maximum length from the driver message. Anything else
 * passes the driver message through. The Exception and Throwable overloads share the same logic.
 */
package com.lc.ibps.base.framework.exception.spi.postgres;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;

import org.postgresql.util.PSQLException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;

public class SpiExceptionServicePSQLException extends AbstractSpiExceptionService {

    private static final Logger logger = LoggerFactory.getLogger(SpiExceptionServicePSQLException.class);

    @Override
    public String getClassName() {
        // Fully qualified name of PSQLException, the type each analysis method casts its argument
        // to.
        return PSQLException.class.getName();
    }

    @Override
    public String doAnalysis(Exception exception) {
        StringBuilder message = new StringBuilder();
        PSQLException psqlException = (PSQLException) exception;
        int errorCode = psqlException.getErrorCode();
        String state = psqlException.getSQLState();
        if(logger.isDebugEnabled()) {
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        // SQL state 22001: string data right truncation; the first number in the message is the maximum length
        if(0 == errorCode && "22001".equals(state)) {
            String error = psqlException.getMessage();
            // Takes the first run of digits with group 0: for "value too long for type character
            // varying(20)" it yields "20". Only the maximum is reported; no table or column name
            // is extracted.
            String max = ReUtil.get("[\\d]+", error, 0);
            message.append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_FIELD.getCode()))
                    .append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_LONG.getCode()))
                    .append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_EXCEPTION_MAX.getCode())).append(max);
        } else {
            message.append(exception.getMessage());
        }
        return message.toString();
    }

    @Override
    public String doAnalysis(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        PSQLException psqlException = (PSQLException) throwable;
        int errorCode = psqlException.getErrorCode();
        String state = psqlException.getSQLState();
        if(logger.isDebugEnabled()) {
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        // Both conditions must hold, so a 22001 state that arrives with a nonzero vendor code goes
        // to the pass-through branch.
        if(0 == errorCode && "22001".equals(state)) {
            String error = psqlException.getMessage();
            String max = ReUtil.get("[\\d]+", error, 0);
            message.append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_FIELD.getCode()))
                    .append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_DATABASE_LONG.getCode()))
                    .append(I18nUtil.getMessage("state."+StateEnum.EXCEPTION_SPI_EXCEPTION_MAX.getCode())).append(max);
        } else {
            message.append(throwable.getMessage());
        }
        return message.toString();
    }

    @Override
    public Pair<Integer, String> doAnalysisWithState(Exception exception) {
        StringBuilder message = new StringBuilder();
        PSQLException psqlException = (PSQLException) exception;
        int errorCode = psqlException.getErrorCode();
        String state = psqlException.getSQLState();
        if(logger.isDebugEnabled()) {
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        int code = 500;
        if(0 == errorCode && "22001".equals(state)) {
            String error = psqlException.getMessage();
            String max = ReUtil.get("[\\d]+", error, 0);
            // The pair's code selects a template under "state." plus this code, filled with the
            // single extracted maximum.
            code = StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG_MAXIMUM_VALUE.getCode();
            message.append(I18nUtil.getMessage("state."+code, new Object[]{max}));
        } else {
            message.append(exception.getMessage());
            // All other PostgreSQL errors keep the driver message under the Postgres state code.
            code = StateEnum.EXCEPTION_SPI_SERVICE_POSTGRES_EXCEPTION.getCode();
        }
        return Pair.of(code, message.toString());
    }

    @Override
    public Pair<Integer, String> doAnalysisWithState(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        PSQLException psqlException = (PSQLException) throwable;
        int errorCode = psqlException.getErrorCode();
        String state = psqlException.getSQLState();
        if(logger.isDebugEnabled()) {
            logger.debug("errorCode = {}, state = {}.", errorCode, state);
        }
        int code = 500;
        if(0 == errorCode && "22001".equals(state)) {
            String error = psqlException.getMessage();
            String max = ReUtil.get("[\\d]+", error, 0);
            code = StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG_MAXIMUM_VALUE.getCode();
            // Mirrors the Exception overload: the template takes exactly one argument, the
            // extracted maximum.
            message.append(I18nUtil.getMessage("state."+code, new Object[]{max}));
        } else {
            message.append(throwable.getMessage());
            code = StateEnum.EXCEPTION_SPI_SERVICE_POSTGRES_EXCEPTION.getCode();
        }
        return Pair.of(code, message.toString());
    }
}
