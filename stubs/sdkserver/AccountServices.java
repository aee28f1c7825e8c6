package sdkserver;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's account services: login, real-name, phone binding and role report, each answer
 * computed from the request.
 */
class AccountServices {

    static void register(SdkServer server) {
        // The verified age of each account, remembered so the next login carries it.
        Map<String, String> ages = new ConcurrentHashMap<>();
        server.services.put("sdk.user.login", data -> {
            String username = data.getString("username");
            if (username == null || !username.equals(server.accounts.get(data.getString("udid")))) {
                return SdkServer.fail("账号不存在");
            }
            JSONObject answer = new JSONObject();
            answer.put("uid", String.valueOf(username.hashCode() & 0x7fffffff));
            answer.put("username", username);
            answer.put("session", UUID.randomUUID().toString().replace("-", ""));
            answer.put("age", ages.getOrDefault(username, ""));
            return SdkServer.ok(answer);
        });
        server.services.put("sdk.user.realname", data -> {
            String idCard = data.getString("idCard");
            LocalDate birth;
            try {
                if (idCard.length() != 18 || data.getString("name").isEmpty()) {
                    throw new IllegalArgumentException();
                }
                birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (RuntimeException e) {
                return SdkServer.fail("身份证号码无效");
            }
            String age = String.valueOf(Period.between(birth, LocalDate.now()).getYears());
            ages.put(data.getString("username"), age);
            JSONObject answer = new JSONObject();
            answer.put("age", age);
            answer.put("birthday", idCard.substring(6, 14));
            return SdkServer.ok(answer);
        });
        server.services.put("sdk.user.bindphone", data -> {
            String phone = data.getString("phone");
            return phone != null && phone.matches("\\d{11}") ? SdkServer.ok(new JSONObject()) : SdkServer.fail("手机号码无效");
        });
        server.services.put("sdk.game.enterrole", data -> SdkServer.ok(new JSONObject()));
    }
}
