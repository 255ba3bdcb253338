/*
 * Declares REST endpoints under /message/source that look up LocaleMessage entries by message
 * code.
 */
package com.lc.ibps.base.framework.validation.provider;

import com.lc.ibps.api.base.validation.LocaleMessage;

import java.util.List;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/message/source")
public interface IMessageSourceProvider {
	/**
	 * GET /message/source/get returns a list of messages for one code; omitting code fails the
	 * request.
	 */
	@RequestMapping(value = "/get", method = RequestMethod.GET)
	List<LocaleMessage> getMessages(@RequestParam(name = "code", required = true) String code);

	/**
	 * GET /message/source/locale/get needs both locale and code and returns a single message; the
	 * Java overload differs from the other only in path.
	 */
	@RequestMapping(value = "/locale/get", method = RequestMethod.GET)
	LocaleMessage getMessages(@RequestParam(name = "locale", required = true) String locale,@RequestParam(name = "code", required = true) String code);
}
