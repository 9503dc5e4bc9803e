#!/usr/bin/env bash
# Builds the stand-in native library libandroidmainruns (stubs/native) into target/native.
set -e
cd "$(dirname "$0")/.."
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
T=${1:-target}; mkdir -p $T/native
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/androidmainruns.c -o $T/native/libandroidmainruns.so
