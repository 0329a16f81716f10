#!/usr/bin/env bash
# Does the Android steps that Maven has no plugin for, before kapt and the compilers run: unpacks
# each AAR that maven-dependency-plugin copied into target/aar-deps (its classes go to
# target/classes, so they sit on every class path), compiles the app's resources together with the
# libraries' with Debian's aapt against framework-res.apk into target/resources.ap_, writes the
# libraries' R classes (the app's committed R.java is kept, so aapt's copy of it is dropped), and
# tells Robolectric where the resource apk and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk
# Libraries whose resources the app's layouts, theme or code reach.
# (each name stands between spaces)
with_res=" appcompat appcompat-resources core recyclerview coordinatorlayout fragment cardview transition 
 material drawerlayout constraintlayout viewpager2 swiperefreshlayout activity lifecycle-runtime savedstate 
 lifecycle-viewmodel coil-base customview-poolingcontainer startup-runtime "

rm -rf "$t/aars" "$t/gen-app"
mkdir -p "$t/aars" "$t/classes" "$t/gen-app" "$t/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$t"/aar-deps/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aars/$name"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
  done
  artifact=${name%-*}
  if [ -d "$dir/res" ] && [[ "$with_res" == *" $artifact "* ]]; then
    # aapt v1 predates these forms: API 31's lStar, bare <id/> items, @id references to ids a
    # layout declares, and formats on redeclared android: attributes.
    find "$dir/res" -name '*.xml' -exec sed -i '/android:lStar/d' {} +
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$t/gen-app" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" --auto-add-overlay --extra-packages "$extra" -F "$t/resources.ap_"
rm -f "$t/gen-app/com/example/androidemptyproject/R.java"
# Put android:lStar (0x01010647, known to the SDK that Robolectric runs) back into ColorStateListItem,
# in attribute-id order, for core's and appcompat's colour-state-list inflaters that read it.
find "$t/gen-app" -name R.java -exec perl -0pi -e '
  s/(int\[\] ColorStateListItem = \{\s*0x010101a5, 0x0101031f, )/${1}0x01010647, /;
  s/(ColorStateListItem_alpha = )2;/${1}3;/; s/(ColorStateListItem_lStar = )3;/${1}4;/;
  s/(public static (final )?int ColorStateListItem_alpha)/public static final int ColorStateListItem_android_lStar = 2;\n        $1/' {} +
javac -nowarn -d "$t/classes" $(find "$t/gen-app" -name R.java)

# The build compiles a copy of the sources without the committed Room output, so Room's copy is no
# duplicate for kapt; the pom then puts the committed file in place of Room's.
rm -rf "$t/kapt-src" && cp -r src/main/java "$t/kapt-src"
rm "$t/kapt-src/com/example/androidemptyproject/data/local/NutrientContractDao_Impl.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.example.androidemptyproject
PROPS
