-- Part of the stand-in for the app's Openfire (stubs/prosody): the company plugins' behaviour (subject metadata,
-- groups, receipts, offline delivery after the client's first presence, the customer-service desk) lives in
-- stubs/server's XmppServer, which joins as the external component bridge.<host>. Every message a client sends,
-- a copy of its presences, and each session's bind and unbind go to the component; the component sends on
-- behalf of users ("close-all" to the host closes every session).
local st = require "util.stanza";

local bridge = module:get_option_string("stub_bridge", "bridge." .. module.host);

local function forward(origin, stanza, to)
	local copy = st.clone(stanza);
	copy.attr.from = origin.full_jid;
	copy.attr["orig-to"] = to;
	copy.attr.to = bridge;
	copy.attr.sid = origin.id;
	module:send(copy);
end

module:hook("pre-stanza", function(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or not origin.full_jid then
		return;
	end
	if stanza.name == "message" then
		forward(origin, stanza, stanza.attr.to);
		return true;
	elseif stanza.name == "presence" then
		forward(origin, stanza, stanza.attr.to);
		-- a presence to someone (the client sends its own to its bare JID on the plugins' domain) goes through
		-- the component; the client's plain initial presence stays with prosody
		return stanza.attr.to ~= nil or nil;
	end
end, 100);

-- One login per account: the earlier session gets a stream error with the bare conflict condition, as the
-- company's server sends it (Smack 3.1 takes the last element inside stream:error as the condition).
module:hook("pre-resource-bind", function(event)
	local user = prosody.hosts[module.host].sessions[event.session.username];
	local old = {};
	for _, session in pairs(user and user.sessions or {}) do
		old[#old + 1] = session;
	end
	for _, session in ipairs(old) do
		session:close({ condition = "conflict" });
	end
end);

local function session_event(what)
	return function(event)
		local session = event.session;
		module:send(st.presence({ from = session.full_jid, to = bridge, type = "unavailable", bridge = what,
			sid = session.id }));
	end
end
module:hook("resource-bind", session_event("bind"));
module:hook("resource-unbind", session_event("unbind"));

-- What the component sends to a user goes to each of the user's sessions as it is (groupchat to a bare JID too).
module:hook("message/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "component" then
		return;
	end
	local user = prosody.bare_sessions[stanza.attr.to];
	if user then
		for _, session in pairs(user.sessions) do
			session.send(stanza);
		end
	end
	return true;
end, 100);

module:hook("message/host", function(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type == "component" and stanza:get_child_text("body") == "close-all" then
		local host = prosody.hosts[module.host];
		for _, user in pairs(host.sessions) do
			for _, session in pairs(user.sessions) do
				session:close();
			end
		end
		return true;
	end
end);
