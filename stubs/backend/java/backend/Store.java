// Stand-in for the app's REST backend, for tests and local runs: the in-memory state behind
// BackendServer (seed reference data, users, tokens, custom colours) and what it computes.
package backend;

import static backend.BackendServer.copy;
import static backend.BackendServer.obj;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Not thread-safe: BackendServer locks it around each request. */
final class Store {
    static final String[] PROFILE_KEYS = {"company_name", "full_name", "phone_no", "email",
            "streat_address", "streat_address_2", "country", "city", "state", "zip", "currency_id"};

    final JSONArray weights, currencies, pigments, systems, codes, colors;
    final Map<String, User> users = new LinkedHashMap<>(); // by lower-case email
    final Map<String, User> tokens = new HashMap<>();
    final Set<String> expired = new HashSet<>();
    int nextColorId = 1;

    Store(JSONObject seed) throws JSONException {
        weights = seed.getJSONArray("weights");
        currencies = seed.getJSONArray("currencies");
        pigments = seed.getJSONArray("pigments");
        systems = seed.getJSONArray("color_systems");
        codes = seed.getJSONArray("color_codes");
        colors = seed.getJSONArray("colors");
        for (JSONObject seedUser : items(seed.getJSONArray("users"))) {
            JSONObject profile = new JSONObject();
            for (String key : PROFILE_KEYS) {
                profile.put(key, seedUser.optString(key));
            }
            addUser(profile, seedUser.getString("password"));
        }
    }

    static final class User {
        final JSONObject profile;
        String password;
        final List<String> fcmTokens = new ArrayList<>();
        String deviceType = "";
        final List<CustomColor> colors = new ArrayList<>();

        User(JSONObject profile, String password) {
            this.profile = profile;
            this.password = password;
        }

        /** This user's colour with that id, or null (also when it is another user's). */
        CustomColor color(String id) {
            return colors.stream().filter(c -> String.valueOf(c.id).equals(id)).findFirst().orElse(null);
        }
    }

    static final class CustomColor {
        final int id;
        final String systemId, codeId;
        final String date = LocalDate.now().toString();
        String name, weightId;
        int batchAmount;
        /** {pigment_id, pigment_name, color_code, cost (per gram, base currency), buy_link, ink_ratio}. */
        List<JSONObject> items = new ArrayList<>();

        CustomColor(int id, String systemId, String codeId) {
            this.id = id;
            this.systemId = systemId;
            this.codeId = codeId;
        }

        JSONObject toJson() {
            return obj("id", String.valueOf(id), "name", name, "system_id", systemId, "code_id", codeId,
                    "date", date, "batch_amount", String.valueOf(batchAmount), "batch_weight", weightId,
                    "items", copy(new JSONArray(items)));
        }
    }

    static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    User user(String email) {
        return email == null ? null : users.get(key(email));
    }

    User addUser(JSONObject profile, String password) {
        User user = new User(profile, password);
        users.put(key(profile.optString("email")), user);
        return user;
    }

    String issueToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    static List<JSONObject> items(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** The item with that id in a seed list, or null. */
    static JSONObject find(JSONArray list, String id) {
        return items(list).stream().filter(item -> item.optString("id").equals(id)).findFirst().orElse(null);
    }

    JSONObject currencyOf(User user) {
        JSONObject currency = find(currencies, user.profile.optString("currency_id"));
        return currency != null ? currency : currencies.optJSONObject(0);
    }

    JSONObject referenceData() {
        JSONArray currencyList = new JSONArray();
        for (JSONObject c : items(currencies)) {
            currencyList.put(obj("id", c.optString("id"), "label", c.optString("label")));
        }
        return obj("weights", weights, "currency_list", currencyList, "color_pigments_list", pigments,
                "color_systems", systems);
    }

    JSONObject colorOfCode(String codeId) {
        return items(colors).stream().filter(c -> c.optString("code_id").equals(codeId)).findFirst().orElse(null);
    }

    /** The first colour of the system, or of the first system when systemId is not known. */
    JSONObject firstColorOfSystem(String systemId) {
        String system = find(systems, systemId) != null ? systemId : systems.optJSONObject(0).optString("id");
        for (JSONObject color : items(colors)) {
            if (find(codes, color.optString("code_id")).optString("system_id").equals(system)) {
                return color;
            }
        }
        return null;
    }

    /** One get-colors entry: the colour, its code and its formula with the pigments' costs. */
    JSONObject colorItem(JSONObject color) {
        JSONObject code = find(codes, color.optString("code_id"));
        JSONArray parts = new JSONArray();
        for (JSONObject part : items(color.optJSONArray("formula"))) {
            JSONObject pigment = find(pigments, part.optString("pigment_id"));
            parts.put(obj("name", pigment.optString("name"), "percent", part.optString("percent"),
                    "cost", pigment.optString("cost"), "buy_link", pigment.optString("buy_link")));
        }
        return obj("color_name_id", color.optString("id"), "color_code_id", code.optString("id"),
                "color_name", color.optString("name"), "color_code_name", code.optString("code"),
                "haxcode", code.optString("haxcode"), "data", parts);
    }

    /**
     * get-custom-color-list: grams per pigment = batch_amount x multiply x ratio / 100 ("%.2f"),
     * total_amount = currency symbol + sum of grams x cost x rate ("%.2f").
     */
    JSONArray customColorList(User user) {
        JSONObject currency = currencyOf(user);
        double rate = Double.parseDouble(currency.optString("rate"));
        JSONArray list = new JSONArray();
        for (CustomColor c : user.colors) {
            JSONObject weight = find(weights, c.weightId);
            double multiply = Double.parseDouble(weight.optString("multiply"));
            double total = 0;
            JSONArray items = new JSONArray();
            for (JSONObject stored : c.items) {
                double grams = c.batchAmount * multiply * Double.parseDouble(stored.optString("ink_ratio")) / 100;
                total += grams * Double.parseDouble(stored.optString("cost")) * rate;
                items.put(obj("pigment_name", stored.optString("pigment_name"),
                        "ink_ratio", stored.optString("ink_ratio"), "buy_link", stored.optString("buy_link"),
                        "original_weight", String.format(Locale.US, "%.2f", grams)));
            }
            list.put(obj("id", String.valueOf(c.id), "name", c.name, "date", c.date,
                    "batch_amount", String.valueOf(c.batchAmount),
                    "weight", weight.optString("name") + " (" + weight.optString("symbol") + ")",
                    "weight_cr", weight.optString("multiply"), "code_name_id", c.codeId,
                    "total_amount", currency.optString("symbol") + String.format(Locale.US, "%.2f", total),
                    "print_link", "print/" + c.id, "items", items));
        }
        return list;
    }
}
