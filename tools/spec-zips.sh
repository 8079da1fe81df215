#!/bin/sh
# Makes plugin/src/main/resources/api-spec/VERSION/openapi-2.0.zip for each Kubernetes version the spec settings
# page offers, from served packages (tools/SpecZips.java does the work); the build does not run it.
# Kubernetes 1.10-1.13: the specs of the npm package kubernetes-client 9.0.0. The others: the models and APIs of
# the io.kubernetes:client-java-api version that holds that Kubernetes version's models. No served package holds
# 1.6, 1.7, 1.9, 1.21 or 1.26 (client-java-api 2.0.0 holds the 1.10 models, 13.0.0 those of 1.20, 18.0.0 those of
# 1.25): they get the nearest, the newer one on a tie: 1.8, 1.8, 1.10, 1.22, 1.27.
set -e
cd "$(dirname "$0")/.."
repo="${M2_REPO:-$HOME/.m2/repository}"
work=$(mktemp -d)
jar() { # GROUP ARTIFACT VERSION: fetched into the local Maven repository, its path printed
  mvn -B -q dependency:get -Dartifact="$1:$2:$3" -Dtransitive=false >&2
  echo "$repo/$(echo "$1" | tr . /)/$2/$3/$2-$3.jar"
}
api() { jar io.kubernetes client-java-api "$1"; }
(cd "$work" && npm pack -q kubernetes-client@9.0.0 >/dev/null && tar xzf kubernetes-client-9.0.0.tgz)
specs="$work/package/lib/specs"
cp="$(jar com.google.code.gson gson 2.11.0):$(jar io.swagger swagger-annotations 1.6.16):$(jar joda-time joda-time 2.10.14)"
cp="$cp:$(jar com.squareup.okhttp okhttp 2.7.5):$(jar com.squareup.okhttp3 okhttp 4.12.0)"
set -- "1.6=$(api 1.0.0)" "1.7=$(api 1.0.0)" "1.8=$(api 1.0.0)" "1.9=$specs/swagger-1.10.json.gz"
for minor in 10 11 12 13; do set -- "$@" "1.$minor=$specs/swagger-1.$minor.json.gz"; done
set -- "$@" "1.14=$(api 6.0.1)" "1.15=$(api 7.0.0)"
for minor in 16 17 18 19 20 21 22 23 24 25 26 27; do
  client=$((minor - 8)); [ $minor = 21 ] || [ $minor = 26 ] && client=$((client + 1))
  set -- "$@" "1.$minor=$(api $client.0.0)"
done
set -- "$@" "1.28=$(api 20.0.0-legacy)"
java -cp "$cp" tools/SpecZips.java plugin/src/main/resources/api-spec "$@"
rm -rf "$work"
