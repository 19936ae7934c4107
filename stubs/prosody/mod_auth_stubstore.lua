-- Part of the stand-in for the app's Openfire (stubs/prosody): accounts are the stub server's users, whose
-- passwords the HTTP side changes at runtime, so each login asks stubs/server (GET xmpp/auth).
local http = require "net.http";
local async = require "util.async";
local url = require "socket.url";

local base = module:get_option_string("stub_server_url", "http://127.0.0.1/");
local provider = {};

function provider.test_password(username, password)
	local ok, response = pcall(async.wait_for, http.request(base .. "xmpp/auth?username=" .. url.escape(username)
		.. "&password=" .. url.escape(password)));
	return ok and response and response.code == 200 or nil;
end

function provider.user_exists()
	return true;
end

function provider.get_password()
	return nil, "passwords are kept by stubs/server";
end

function provider.set_password()
	return nil, "passwords are kept by stubs/server";
end

function provider.users()
	return function() return nil; end;
end

module:provides("auth", provider);
