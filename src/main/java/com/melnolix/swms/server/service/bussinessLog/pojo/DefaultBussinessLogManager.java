/*
 * Grants one caller at a time the right to process a module's work. It uses a single stored log
 * row per module that holds the owning reference and its last refresh time. Callers pass back the
 * reference, time and count returned by their previous call, so the returned map is the state
 * carried between calls.
 */
package com.melnolix.swms.server.service.bussinessLog.pojo;

import com.melnolix.swms.server.model.interfaceLog.BussinessLog;
import com.melnolix.swms.server.service.bussinessLog.BussinessLogManager;
import com.melnolix.thorn.server.service.pojo.DefaultBaseManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultBussinessLogManager extends DefaultBaseManager implements BussinessLogManager {

	/**
	 * Number of unchanged-time checks a waiting caller tolerates. With 2, a caller that has just
	 * adopted the stored time takes over on its fourth call after that, when it passes count 3;
	 * even then the flag stays false until its next call matches the reference.
	 */
	private static int recount = 2;
	
	/**
	 * Decides whether the caller holding the given reference may run the module's work.
	 * A caller whose reference is stored for the module may continue; another caller
	 * takes over once the stored operation time has stayed unchanged for more than
	 * {@code recount} checks.
	 */
	@Override
	public Map<String, Object> beContinue(String module, String reference,
			Date operTime, int count) {
		boolean flag = false;
		Map<String, Object> map = new HashMap<String, Object>();
		// A null reference always claims the row with a fresh reference but reports false. The
		// claim only pays off on the next call, when the stored and passed references match.
		if (reference == null) {
			BussinessLog bussinessLog = getBussinessLogByModule(module);
			if (bussinessLog == null) {
				bussinessLog = new BussinessLog();
				bussinessLog.setModule(module);
			}
			reference = getReference(module);
			bussinessLog.setReference(reference);
			operTime = new Date();
			bussinessLog.setOperTime(operTime);
			count = 0;
			commonDao.store(bussinessLog);
		} else {
			BussinessLog bussinessLog = getBussinessLogByModule(module);
			// The owner refreshes the stored time on every call, and this refresh is what the
			// other callers watch.
			if (reference.equals(bussinessLog.getReference())) {
				operTime = new Date();
				bussinessLog.setOperTime(operTime);
				count = 0;
				commonDao.store(bussinessLog);
				flag = true;
			} else {
				// Date equality compares milliseconds, so any refresh by the owner breaks the
				// match and resets the waiting caller.
				if (operTime.equals(bussinessLog.getOperTime())) {
					if (count > recount) {
						bussinessLog.setReference(reference);
						operTime = new Date();
						bussinessLog.setOperTime(operTime);
						count = 0;
						commonDao.store(bussinessLog);
					} else {
						count++;
					}
				} else {
					// The stored time moved, so the owner is still refreshing; counting restarts
					// from that newer time.
					count = 0;
					operTime = bussinessLog.getOperTime();
				}
			}
		}
		map.put("beContinue", flag);
		map.put("reference", reference);
		map.put("operTime", operTime);
		map.put("count", count);
		System.out.println(module + "_" + reference + "_" + operTime + "_" + flag);
		return map;
	}

	@SuppressWarnings("unchecked")
	private BussinessLog getBussinessLogByModule(String module) {
		List<BussinessLog> list = commonDao.findByNamedQuery(
				"getBussinessLogByModule", new String[] { "module" },
				new Object[] { module });
		if (list.isEmpty())
			return null;
		else
			return list.get(0);
	}

	private String getReference(String module) {
		// The reference is the module, an underscore, the yyyyMMddHHmmss time, and then a random
		// number below 1000000000 appended with no separator.
		int random = (int) (Math.random() * 1000000000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String formatCurrentDate = sdf.format(new Date());
		return module + "_" + formatCurrentDate + random;
	}
}
